package com.galberio.graphics;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * The base class of every drawable diagram element; geometry is AWT (Point, Rectangle).
 */
public abstract class Symbol {

	public boolean isVisible() {
		throw new UnsupportedOperationException();
	}

	public Rectangle getBounds() {
		throw new UnsupportedOperationException();
	}

	public void setLocation(Point location) {
		throw new UnsupportedOperationException();
	}

	public Object getSelectedData() {
		throw new UnsupportedOperationException();
	}
}
