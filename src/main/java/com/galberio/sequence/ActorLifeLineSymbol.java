/*
 * Draws an actor's head as a stick figure centred on the life line, with its label below.
 */
package com.galberio.sequence;

import org.eclipse.swt.graphics.GC;

/**
 * An actor (stick-figure) life line.
 */
public class ActorLifeLineSymbol extends AbstractLifeLineSymbol {

	public ActorLifeLineSymbol(String name) {
		super(name);
	}

	@Override
	protected void paintHead(GC gc) {
		org.eclipse.swt.graphics.Point text = gc.textExtent(getLabel());
		// The size is set first because getLineX reads the new width; a width of at least 30 holds
		// the 24-pixel arms, and the 50 above the text covers the 48-pixel figure.
		bounds.setSize(Math.max(text.x, 30), 50 + text.y);
		int x = getLineX(), y = bounds.y;
		gc.drawOval(x - 6, y, 12, 12);
		gc.drawLine(x, y + 12, x, y + 32);
		gc.drawLine(x - 12, y + 20, x + 12, y + 20);
		gc.drawLine(x, y + 32, x - 10, y + 48);
		gc.drawLine(x, y + 32, x + 10, y + 48);
		gc.drawText(getLabel(), x - text.x / 2, y + 50, true);
	}
}
