package com.galberio.classes;

import com.galberio.graphics.LineSymbol;
import com.galberio.graphics.LineStyle;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/**
 * A line between class symbols, straight or, in a diagram of rectangular lines, with one right-angled bend.
 */
abstract class ClassLine extends LineSymbol {

	/**
	 * The points of the line, from the border of getFrom() to that of getTo(): with rectangular lines, straight
	 * across where the boxes face each other, else one bend.
	 */
	protected Point[] path() {
		Rectangle a = getFrom().getBounds(), b = getTo().getBounds();
		if (!(getDiagram() instanceof ClassDiagram) || ((ClassDiagram) getDiagram()).getLineStyle() != LineStyle.RECTANGULAR)
			return getEnds();
		int x1 = Math.max(a.x, b.x), x2 = Math.min(a.x + a.width, b.x + b.width);
		int y1 = Math.max(a.y, b.y), y2 = Math.min(a.y + a.height, b.y + b.height);
		if (x1 < x2 && y1 < y2)
			return getEnds();
		if (x1 < x2) {
			int x = (x1 + x2) / 2;
			boolean down = a.y < b.y;
			return new Point[] { new Point(x, down ? a.y + a.height : a.y), new Point(x, down ? b.y : b.y + b.height) };
		}
		if (y1 < y2) {
			int y = (y1 + y2) / 2;
			boolean right = a.x < b.x;
			return new Point[] { new Point(right ? a.x + a.width : a.x, y), new Point(right ? b.x : b.x + b.width, y) };
		}
		Point corner = new Point((int) b.getCenterX(), (int) a.getCenterY());
		return new Point[] { border(a, corner), corner, border(b, corner) };
	}

	@Override
	public void paint(GC gc) {
		Point[] path = path();
		bounds = new Rectangle(path[0]);
		for (int i = 1; i < path.length; i++) {
			gc.drawLine(path[i - 1].x, path[i - 1].y, path[i].x, path[i].y);
			bounds.add(path[i]);
		}
	}

	@Override
	public boolean contains(Point p) {
		Point[] path = path();
		for (int i = 1; i < path.length; i++)
			if (Line2D.ptSegDist(path[i - 1].x, path[i - 1].y, path[i].x, path[i].y, p.x, p.y) <= 4)
				return true;
		return false;
	}

	/** The end of the line at end 0 (getFrom) or 1 (getTo), and the next point inwards. */
	protected Point[] end(int endNo) {
		Point[] path = path();
		return endNo == 0 ? new Point[] { path[0], path[1] } : new Point[] { path[path.length - 1], path[path.length - 2] };
	}

	/** An open arrow, a triangle, or a diamond (filled for a composite), at the end. */
	protected void head(GC gc, int endNo, int shape, boolean filled) {
		Point[] end = end(endNo);
		Point p = end[0];
		double len = Math.max(1, p.distance(end[1]));
		double dx = (end[1].x - p.x) / len, dy = (end[1].y - p.y) / len;
		int s = shape == DIAMOND ? 8 : 11;
		int[] side1 = { (int) (p.x + s * dx - s / 2 * dy), (int) (p.y + s * dy + s / 2 * dx) };
		int[] side2 = { (int) (p.x + s * dx + s / 2 * dy), (int) (p.y + s * dy - s / 2 * dx) };
		if (shape == ARROW) {
			gc.drawLine(p.x, p.y, side1[0], side1[1]);
			gc.drawLine(p.x, p.y, side2[0], side2[1]);
			return;
		}
		int[] points = shape == TRIANGLE ? new int[] { p.x, p.y, side1[0], side1[1], side2[0], side2[1] }
				: new int[] { p.x, p.y, side1[0], side1[1], (int) (p.x + 2 * s * dx), (int) (p.y + 2 * s * dy), side2[0], side2[1] };
		gc.setBackground(gc.getDevice().getSystemColor(filled ? SWT.COLOR_BLACK : SWT.COLOR_WHITE));
		gc.fillPolygon(points);
		gc.drawPolygon(points);
	}

	static final int ARROW = 0, TRIANGLE = 1, DIAMOND = 2;
}
