package com.galberio.graphics;

import com.galberio.dynamic.DynamicObject;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.graphics.swt.EclipseStatus;
import com.galberio.graphics.swt.SwtDiagramCanvas;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The interactive diagram of the graphics layer: symbols, selection, click location, in-place typing, line drawing and
 * status messages; it knows nothing of the model. The status delegate is an EclipseStatus,
 * bounds are java.awt.Rectangle, and getName() is abstract so that the model side supplies the name.
 * The view forwards the mouse to mouseDown/mouseMove/mouseUp.
 */
public abstract class Diagram {
	private static final Logger log = Logger.getLogger(Diagram.class);
	private static final int GAP = 20;

	private final List<Symbol> symbols = new ArrayList<Symbol>();
	private final DynamicParentImpl values = new DynamicParentImpl();
	private final DynamicObject<Symbol> selection = new DynamicObject<Symbol>(values, "selection");
	/** The part of the selection under the mouse, so that a click on another row of the same symbol notifies. */
	private final DynamicObject<Object> selectedPart = new DynamicObject<Object>(values, "selectedPart");
	/** The symbol a line is drawn from, null when no line is being drawn. */
	private final DynamicObject<Symbol> lineFrom = new DynamicObject<Symbol>(values, "lineFrom");
	private final DynamicObject<TypingTarget> typing = new DynamicObject<TypingTarget>(values, "typing");
	private EclipseStatus statusDelegate;
	private SwtDiagramCanvas view;
	private Point clickLocation;
	private Point mouse;
	private Symbol dragged;
	private Point dragOffset;
	private boolean moved;

	public abstract String getName();

	public List<Symbol> getSymbols() {
		return symbols;
	}

	public void add(Symbol symbol) {
		symbol.setDiagram(this);
		symbols.add(symbol);
	}

	public void addBehind(Symbol added, Symbol reference) {
		added.setDiagram(this);
		symbols.add(symbols.indexOf(reference), added);
	}

	public void remove(Symbol symbol) {
		symbols.remove(symbol);
		if (selection.getStatic() == symbol) {
			select(null);
		}
	}

	/** Places the symbol at a free place and adds it. */
	public void draw(Symbol symbol) {
		place(symbol);
		add(symbol);
	}

	/** Moves the symbol to the first free place, row by row. */
	public void place(Symbol symbol) {
		Rectangle r = symbol.getBounds();
		for (int y = GAP;; y += GAP) {
			for (int x = GAP; x < 800; x += GAP) {
				r.setLocation(x, y);
				if (isFree(r, symbol)) {
					return;
				}
			}
		}
	}

	/** Puts the symbol beside the bounds, in the direction (dx, dy), then moves it on until free. */
	public void placeBeside(Symbol added, Rectangle bounds, int dx, int dy) {
		Rectangle r = added.getBounds();
		r.x = dx > 0 ? bounds.x + bounds.width + GAP : dx < 0 ? bounds.x - r.width - GAP : bounds.x;
		r.y = dy > 0 ? bounds.y + bounds.height + GAP : dy < 0 ? bounds.y - r.height - GAP : bounds.y;
		for (int i = 0; i < 50 && !isFree(r, added); i++) {
			r.translate(dx * GAP, dy == 0 && dx == 0 ? GAP : dy * GAP);
		}
	}

	private boolean isFree(Rectangle r, Symbol except) {
		Rectangle grown = new Rectangle(r);
		grown.grow(GAP / 2, GAP / 2);
		for (Symbol s : symbols) {
			if (s != except && !(s instanceof LineSymbol) && s.getBounds().intersects(grown)) {
				return false;
			}
		}
		return true;
	}

	/** The selected symbol (a dynamic read, also of the part selected in it). */
	public Symbol getSelection() {
		selectedPart.get();
		return selection.get();
	}

	public void select(Symbol symbol) {
		selection.set(symbol);
		selectedPart.set(symbol != null ? symbol.getSelectedData() : null);
		repaint();
	}

	/** The model element selected in the selected symbol (a dynamic read). */
	public Object getSelectedData() {
		Symbol symbol = selection.get();
		selectedPart.get();
		return symbol != null ? symbol.getSelectedData() : null;
	}

	/** The symbol the mouse drags now, or null. */
	public Symbol getDraggedSymbol() {
		return dragged;
	}

	/** Where the mouse was last pressed, in diagram coordinates; null before. */
	public Point getClickLocation() {
		return clickLocation != null ? new Point(clickLocation) : null;
	}

	/** True unless a line is drawn or a text typed (a dynamic read). */
	public boolean isReady() {
		return lineFrom.get() == null && typing.get() == null;
	}

	public boolean isDrawingLine() {
		return lineFrom.get() != null;
	}

	/** The symbol the line being drawn starts from. */
	public Symbol getLineFrom() {
		return lineFrom.getStatic();
	}

	/** The mouse location while a line is drawn. */
	public Point getMouse() {
		return mouse;
	}

	/** Starts drawing a line from the selected symbol; lineDrawn is called when it ends on a symbol. */
	protected void startDrawLine() {
		mouse = clickLocation;
		lineFrom.set(getSelection());
		setStatus("Click on the symbol where the line ends.");
	}

	/** Makes what the line stands for; the concrete diagram overrides it. */
	protected void lineDrawn(Symbol from, Symbol to) throws Exception {
	}

	public void cancelDrawLine() {
		lineFrom.set(null);
		setStatus(null);
		repaint();
	}

	/** Shows a text box for the target in the view; without a view nothing is typed. */
	public void startTyping(TypingTarget target) {
		if (view != null) {
			// the view ends a former typing first
			view.startTyping(target);
			typing.set(target);
		}
	}

	/** Called by the view when typing ends, applied or cancelled. */
	public void endTyping() {
		typing.set(null);
		setStatus(null);
		repaint();
	}

	public void repaint() {
		if (view != null) {
			view.repaint();
		}
	}

	public DiagramView getView() {
		return view;
	}

	public void setView(SwtDiagramCanvas view) {
		this.view = view;
	}

	/** The topmost visible symbol at p: boxes before lines, since lines are painted behind. */
	public Symbol symbolAt(Point p) {
		for (int pass = 0; pass < 2; pass++) {
			for (int i = symbols.size() - 1; i >= 0; i--) {
				Symbol s = symbols.get(i);
				if ((s instanceof LineSymbol) == (pass == 1) && s.isVisible() && s.contains(p)) {
					return s;
				}
			}
		}
		return null;
	}

	/** A mouse press: ends a line being drawn, or selects the symbol under the mouse and starts dragging it. */
	public void mouseDown(Point p) {
		clickLocation = p;
		Symbol symbol = symbolAt(p);
		if (isDrawingLine()) {
			if (symbol != null) {
				Symbol from = lineFrom.getStatic();
				lineFrom.set(null);
				setStatus(null);
				try {
					lineDrawn(from, symbol);
				} catch (Exception e) {
					log.debug("line not drawn", e);
					setErrorStatus(e.getMessage());
				}
				repaint();
			}
			return;
		}
		if (symbol != null) {
			symbol.mouseDown(p);
			if (!(symbol instanceof LineSymbol)) {
				dragged = symbol;
				dragOffset = new Point(p.x - symbol.getBounds().x, p.y - symbol.getBounds().y);
				moved = false;
			}
		}
		select(symbol);
	}

	/** Drags the pressed symbol, or follows the mouse with the line being drawn. */
	public void mouseMove(Point p) {
		mouse = p;
		if (dragged != null) {
			dragged.setLocation(new Point(Math.max(0, p.x - dragOffset.x), Math.max(0, p.y - dragOffset.y)));
			moved = true;
			repaint();
		} else if (isDrawingLine()) {
			repaint();
		}
	}

	/** Ends dragging; true when a symbol was moved. */
	public boolean mouseUp(Point p) {
		boolean result = dragged != null && moved;
		dragged = null;
		return result;
	}

	public void setStatusDelegate(EclipseStatus statusDelegate) {
		this.statusDelegate = statusDelegate;
	}

	public void setStatus(String message) {
		if (statusDelegate != null) {
			statusDelegate.setMessage(message);
		}
	}

	public void setErrorStatus(String message) {
		if (statusDelegate != null) {
			statusDelegate.setErrorMessage(message);
		} else if (message != null) {
			log.warn(getName() + ": " + message);
		}
	}
}
