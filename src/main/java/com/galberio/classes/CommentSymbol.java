package com.galberio.classes;

import com.galberio.graphics.Symbol;

import java.awt.Rectangle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * A note or comment box placed beside the symbol it annotates, joined to it by a dashed line.
 */
public abstract class CommentSymbol extends BoxSymbol {
	private static final Color NOTE = new Color(255, 255, 225);
	protected final Symbol owner;

	protected CommentSymbol(Symbol owner) {
		this.owner = owner;
	}

	/** The symbol this comment annotates. */
	public Symbol getOwner() {
		return owner;
	}

	@Override
	public void paint(GC gc) {
		Rectangle o = owner.getBounds();
		gc.setLineStyle(SWT.LINE_DOT);
		gc.drawLine((int) o.getCenterX(), (int) o.getCenterY(), (int) bounds.getCenterX(), (int) bounds.getCenterY());
		gc.setLineStyle(SWT.LINE_SOLID);
		paintBox(gc, NOTE);
	}
}
