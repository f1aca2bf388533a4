package com.galberio.classes;

import com.galberio.core.Tag;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;

import java.awt.Point;
import java.awt.Rectangle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * The association line between two class symbols, with ends 0 and 1. An association end is its Variable
 * (getSelectedAssocEnd), and getEnd returns the ClassSymbol at that end of the line. The variable given is end 1,
 * owned by the class of end 0 and typed by the class of end 1; its inverse, if any, is end 0.
 */
public class AssocSymbol extends ClassLine {
	private final ClassSymbol from;
	private final ClassSymbol to;
	private final Variable variable;
	private int selectedEnd = -1;

	public AssocSymbol(ClassSymbol from, ClassSymbol to, Variable variable) {
		this.from = from;
		this.to = to;
		this.variable = variable;
	}

	public Symbol getFrom() {
		return from;
	}

	public Symbol getTo() {
		return to;
	}

	/** The variable at the end (0 or 1) while it exists, else null. */
	public Variable getAssocEnd(int endNo) {
		Variable end = endNo == 1 ? variable : variable.getInverse();
		return end != null && end.exists() ? end : null;
	}

	public Variable getSelectedAssocEnd() {
		return selectedEnd >= 0 ? getAssocEnd(selectedEnd) : null;
	}

	/** The selected end, or the association (end 1, else end 0) when the line is selected. */
	@Override
	public Object getSelectedData() {
		Variable end = getSelectedAssocEnd();
		return end != null ? end : getAssocEnd(1) != null ? getAssocEnd(1) : getAssocEnd(0);
	}

	public int getEndOf(VariableData end) {
		return end == getAssocEnd(1) ? 1 : end == getAssocEnd(0) ? 0 : -1;
	}

	public ClassSymbol getEnd(int endNo) {
		return endNo == 0 ? from : to;
	}

	/** Where the role name and multiplicity of the end are written, beside the end of the line. */
	public Rectangle getEndBounds(int endNo) {
		Point[] ends = end(endNo);
		Point p = ends[0], q = ends[1];
		double len = Math.max(1, p.distance(q));
		double dx = (q.x - p.x) / len, dy = (q.y - p.y) / len;
		Variable end = getAssocEnd(endNo);
		String text = end != null ? label(end) : "";
		int w = Math.max(40, 7 * text.length()), h = 16;
		// along the line away from the class, on the line's left looking from the class, or on its right where the
		// left lies over the class box
		Rectangle r = besideLine(p, dx, dy, 1, w, h);
		return r.intersects(getEnd(endNo).getBounds()) ? besideLine(p, -dx, -dy, -1, w, h) : r;
	}

	/** The w by h box on the left of the line from p in the direction (dx, dy), that far along it. */
	private static Rectangle besideLine(Point p, double dx, double dy, int along, int w, int h) {
		int x = (int) (p.x + dx * 12 * along + dy * 6), y = (int) (p.y + dy * 12 * along - dx * 6);
		if (Math.abs(dx) >= Math.abs(dy))
			return new Rectangle(dx >= 0 ? x : x - w, dx > 0 ? y - h : y, w, h);
		return new Rectangle(dy > 0 ? x : x - w, dy >= 0 ? y : y - h, w, h);
	}

	private static String label(Variable end) {
		String mult = end instanceof VariableData ? ((VariableData) end).getMultiplicity() : null;
		return (end.getStereotype() != null ? end.getStereotype().getStereotypeText() + " " : "") + end.getName() + (mult != null ? " " + mult : "");
	}

	/** Types the role name of the end. */
	public TypingTarget typeName(final int endNo) {
		final VariableData end = (VariableData) getAssocEnd(endNo);
		return new TypingTarget() {
			public String getText() {
				return end.getNameStatic();
			}

			public Rectangle getBounds() {
				return getEndBounds(endNo);
			}

			public void setText(String text) throws Exception {
				end.setName(text);
			}
		};
	}

	public boolean hasTags() {
		for (int i = 0; i < 2; i++) {
			Variable end = getAssocEnd(i);
			if (end != null && end.getTags().length > 0)
				return true;
		}
		return false;
	}

	@Override
	public void paint(GC gc) {
		super.paint(gc);
		Variable end1 = getAssocEnd(1), end0 = getAssocEnd(0);
		if (end1 != null && end0 == null)
			head(gc, 1, ARROW, false);
		if (end0 != null && end1 == null)
			head(gc, 0, ARROW, false);
		Variable owner = end1 != null ? end1 : end0;
		if (owner.isAggregate())
			head(gc, owner == end1 ? 0 : 1, DIAMOND, owner.getRelationType() == Variable.RelationType.Composite);
		Color foreground = gc.getForeground();
		for (int i = 0; i < 2; i++) {
			Variable end = getAssocEnd(i);
			if (end != null) {
				Rectangle r = getEndBounds(i);
				if (i == selectedEnd && getDiagram() != null && getDiagram().getSelection() == this) {
					gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION));
					gc.fillRectangle(r.x, r.y, r.width, r.height);
					gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
				}
				gc.drawText(label(end), r.x, r.y, true);
				gc.setForeground(foreground);
				for (Tag tag : end.getTags())
					tag.getName(); // repaints when a tag is added
			}
		}
	}

	/** Selects the end whose role name or class border is under the mouse, else the line. */
	@Override
	public void mouseDown(Point p) {
		selectedEnd = -1;
		for (int i = 0; i < 2; i++) {
			Point end = end(i)[0];
			if (getAssocEnd(i) != null && (getEndBounds(i).contains(p) || p.distance(end) < 20)
					&& (selectedEnd < 0 || p.distance(end) < p.distance(end(selectedEnd)[0])))
				selectedEnd = i;
		}
	}

	@Override
	public boolean contains(Point p) {
		return super.contains(p) || getEndBounds(0).contains(p) || getEndBounds(1).contains(p);
	}
}
