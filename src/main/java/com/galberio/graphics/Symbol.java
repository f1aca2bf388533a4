package com.galberio.graphics;

import java.awt.Point;
import java.awt.Rectangle;

import org.eclipse.swt.graphics.GC;

/**
 * The base class of every drawable diagram element; geometry is AWT (Point, Rectangle) in diagram coordinates.
 */
public abstract class Symbol {
	protected Rectangle bounds = new Rectangle(0, 0, 80, 40);
	private Diagram diagram;

	/** Draws the symbol (by default a box of its bounds); it may set the size of its bounds. */
	public void paint(GC gc) {
		gc.drawRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/** A symbol is visible while it is on a diagram. */
	public boolean isVisible() {
		return diagram != null && diagram.getSymbols().contains(this);
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setLocation(Point location) {
		bounds.setLocation(location);
	}

	public boolean contains(Point p) {
		return bounds.contains(p);
	}

	/** Records the part under the mouse (a row, an end) for getSelectedData(). */
	public void mouseDown(Point p) {
	}

	/** The model element selected in this symbol; none by default. */
	public Object getSelectedData() {
		return null;
	}

	public Diagram getDiagram() {
		return diagram;
	}

	void setDiagram(Diagram diagram) {
		this.diagram = diagram;
	}
}
