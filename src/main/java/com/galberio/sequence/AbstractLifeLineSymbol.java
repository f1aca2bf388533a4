package com.galberio.sequence;

import com.galberio.core.AbstractDiagramData;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;

import java.awt.Point;
import java.awt.Rectangle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * The common base of the vertical life lines of a sequence diagram; messages run between them. The head (box or
 * figure) fills the bounds; the dashed line runs below it.
 */
public abstract class AbstractLifeLineSymbol extends Symbol {
	/** The length of the dashed line below the head. */
	static final int LENGTH = 400;
	private String name;

	protected AbstractLifeLineSymbol(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The text shown in the head. */
	public String getLabel() {
		return name;
	}

	public void setLocation(int x, int y) {
		setLocation(new Point(x, y));
	}

	/** The x of the vertical line. */
	public int getLineX() {
		return bounds.x + bounds.width / 2;
	}

	/** Draws the head in bounds, sizing them to the label. */
	protected abstract void paintHead(GC gc);

	@Override
	public void paint(GC gc) {
		int width = bounds.width;
		paintHead(gc);
		if (bounds.width != width) // the messages, drawn before the heads, ran to the former line
			Display.getCurrent().asyncExec(getDiagram()::repaint);
		int x = getLineX(), y = bounds.y + bounds.height;
		gc.setLineStyle(SWT.LINE_DASH);
		gc.drawLine(x, y, x, y + LENGTH);
		gc.setLineStyle(SWT.LINE_SOLID);
	}

	@Override
	public boolean contains(Point p) {
		return bounds.contains(p)
				|| Math.abs(p.x - getLineX()) <= 4 && p.y > bounds.y && p.y < bounds.y + bounds.height + LENGTH;
	}

	/** The name typed in place; a typed ": Class" part is left out. */
	public TypingTarget typeName() {
		return new TypingTarget() {
			public String getText() {
				return name;
			}

			public Rectangle getBounds() {
				return new Rectangle(bounds.x, bounds.y, Math.max(bounds.width, 100), 22);
			}

			public void setText(String text) throws Exception {
				int colon = text.indexOf(':');
				String typed = (colon >= 0 ? text.substring(0, colon) : text).trim();
				if (typed.length() == 0)
					throw new Exception("The name is empty.");
				name = typed;
				((AbstractDiagramData) getDiagram()).setDirty(true);
			}
		};
	}
}
