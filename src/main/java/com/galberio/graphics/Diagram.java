package com.galberio.graphics;

import com.galberio.graphics.swt.EclipseStatus;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The interactive diagram of the graphics layer: symbols, selection, click location, in-place typing, line drawing and
 * status messages; it knows nothing of the model. Decided: the status delegate is an EclipseStatus (no extra
 * interface), bounds are java.awt.Rectangle, and getName() is abstract so that the model side supplies the name.
 */
public abstract class Diagram {
	private final List<Symbol> symbols = new ArrayList<Symbol>();
	private Symbol selection;
	private EclipseStatus statusDelegate;

	public abstract String getName();

	public List<Symbol> getSymbols() {
		return symbols;
	}

	public void add(Symbol symbol) {
		symbols.add(symbol);
	}

	public void addBehind(Symbol added, Symbol reference) {
		symbols.add(symbols.indexOf(reference), added);
	}

	public void remove(Symbol symbol) {
		symbols.remove(symbol);
	}

	public void draw(Symbol symbol) {
		throw new UnsupportedOperationException();
	}

	public void place(Symbol symbol) {
		throw new UnsupportedOperationException();
	}

	public void placeBeside(Symbol added, Rectangle bounds, int dx, int dy) {
		throw new UnsupportedOperationException();
	}

	public Symbol getSelection() {
		return selection;
	}

	public void select(Symbol symbol) {
		selection = symbol;
	}

	public Object getSelectedData() {
		throw new UnsupportedOperationException();
	}

	public Symbol getDraggedSymbol() {
		throw new UnsupportedOperationException();
	}

	public Point getClickLocation() {
		throw new UnsupportedOperationException();
	}

	public boolean isReady() {
		throw new UnsupportedOperationException();
	}

	public boolean isDrawingLine() {
		throw new UnsupportedOperationException();
	}

	public void cancelDrawLine() {
		throw new UnsupportedOperationException();
	}

	public void startTyping(TypingTarget target) {
		throw new UnsupportedOperationException();
	}

	public void repaint() {
		throw new UnsupportedOperationException();
	}

	public DiagramView getView() {
		throw new UnsupportedOperationException();
	}

	public void setStatusDelegate(EclipseStatus statusDelegate) {
		this.statusDelegate = statusDelegate;
	}

	public void setStatus(String message) {
		throw new UnsupportedOperationException();
	}

	public void setErrorStatus(String message) {
		throw new UnsupportedOperationException();
	}
}
