package com.galberio.classes;

import com.galberio.graphics.Symbol;

import java.awt.Point;
import java.awt.Rectangle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * A box of compartments of text lines (a class, a comment), with the compartment and line under the mouse.
 */
abstract class BoxSymbol extends Symbol {
	static final int PAD = 4;
	private int lineHeight = 16;
	/** The top of each compartment and, last, the bottom of the box. */
	private int[] tops = new int[0];
	protected int selectedCompartment = -1;
	protected int selectedLine = -1;
	/** Painted once: the width is measured, not estimated. */
	private boolean measured;

	/** The text lines of each compartment. */
	protected abstract String[][] getCompartments();

	/** Computes the compartment tops from the lines; paint sets the line height first. */
	private String[][] layout() {
		String[][] compartments = getCompartments();
		tops = new int[compartments.length + 1];
		int y = bounds.y;
		for (int c = 0; c < compartments.length; c++) {
			for (String line : compartments[c])
				if (!measured)
					bounds.width = Math.max(bounds.width, 7 * line.length() + 4 * PAD);
			tops[c] = y;
			y += compartments[c].length * lineHeight + PAD;
		}
		tops[compartments.length] = y;
		bounds.height = y - bounds.y;
		return compartments;
	}

	/** Before the first paint, the width is estimated from the lines; the height follows the lines. */
	@Override
	public Rectangle getBounds() {
		layout();
		return bounds;
	}

	/** Paints the box; the first compartment's lines are centred. */
	protected void paintBox(GC gc, Color background) {
		lineHeight = gc.getFontMetrics().getHeight();
		measured = true;
		String[][] compartments = layout();
		int width = 60;
		for (String[] lines : compartments)
			for (String line : lines)
				width = Math.max(width, gc.textExtent(line).x + 4 * PAD);
		bounds.width = width;
		gc.setBackground(background);
		gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		gc.drawRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		for (int c = 0; c < compartments.length; c++) {
			if (c > 0)
				gc.drawLine(bounds.x, tops[c], bounds.x + bounds.width, tops[c]);
			for (int i = 0; i < compartments[c].length; i++) {
				String line = compartments[c][i];
				if (c == selectedCompartment && i == selectedLine && getDiagram() != null && getDiagram().getSelection() == this) {
					Rectangle r = getLineBounds(c, i);
					gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION));
					gc.fillRectangle(r.x, r.y, r.width, r.height);
				}
				int x = c == 0 ? bounds.x + (bounds.width - gc.textExtent(line).x) / 2 : bounds.x + 2 * PAD;
				gc.drawText(line, x, tops[c] + PAD / 2 + i * lineHeight, true);
			}
		}
	}

	/** Where line i of compartment c is (or would be, one past the last line). */
	protected Rectangle getLineBounds(int c, int i) {
		layout();
		return new Rectangle(bounds.x + 1, tops[c] + PAD / 2 + i * lineHeight, bounds.width - 1, lineHeight);
	}

	/** Records the compartment and line under the mouse; the line is -1 below the last line. */
	public void mouseDown(Point p) {
		String[][] compartments = layout();
		selectedCompartment = -1;
		selectedLine = -1;
		for (int c = 0; c < compartments.length; c++) {
			if (p.y >= tops[c] && p.y < tops[c + 1]) {
				selectedCompartment = c;
				int line = (p.y - tops[c] - PAD / 2) / lineHeight;
				selectedLine = line >= 0 && line < compartments[c].length ? line : -1;
			}
		}
	}
}
