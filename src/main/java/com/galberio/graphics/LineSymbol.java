package com.galberio.graphics;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import org.eclipse.swt.graphics.GC;

/**
 * A line between two symbols; by default a straight line between their centres, cut at their bounds.
 */
public abstract class LineSymbol extends Symbol {

	public abstract Symbol getFrom();

	public abstract Symbol getTo();

	/** The end of the line at the border of the given symbol, towards the point. */
	protected static Point border(Rectangle r, Point towards) {
		double cx = r.getCenterX(), cy = r.getCenterY();
		double dx = towards.x - cx, dy = towards.y - cy;
		if (dx == 0 && dy == 0) {
			return new Point((int) cx, (int) cy);
		}
		double s = Math.min(dx == 0 ? Double.MAX_VALUE : r.width / 2.0 / Math.abs(dx),
				dy == 0 ? Double.MAX_VALUE : r.height / 2.0 / Math.abs(dy));
		s = Math.min(s, 1);
		return new Point((int) Math.round(cx + dx * s), (int) Math.round(cy + dy * s));
	}

	/** A line is visible while it and both its ends are on the diagram. */
	@Override
	public boolean isVisible() {
		return super.isVisible() && getFrom().isVisible() && getTo().isVisible();
	}

	/** The start and end points of the straight line. */
	protected Point[] getEnds() {
		Rectangle a = getFrom().getBounds(), b = getTo().getBounds();
		Point ca = new Point((int) a.getCenterX(), (int) a.getCenterY());
		Point cb = new Point((int) b.getCenterX(), (int) b.getCenterY());
		return new Point[] { border(a, cb), border(b, ca) };
	}

	@Override
	public void paint(GC gc) {
		Point[] ends = getEnds();
		gc.drawLine(ends[0].x, ends[0].y, ends[1].x, ends[1].y);
		bounds = new Rectangle(ends[0]);
		bounds.add(ends[1]);
	}

	@Override
	public boolean contains(Point p) {
		Point[] ends = getEnds();
		return Line2D.ptSegDist(ends[0].x, ends[0].y, ends[1].x, ends[1].y, p.x, p.y) <= 4;
	}
}
