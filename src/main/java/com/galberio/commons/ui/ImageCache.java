package com.galberio.commons.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Loads images relative to the bundle of an anchor class and keeps them until dispose().
 */
public class ImageCache {
	private final Class<?> anchor;
	private final Map<String, Image> images = new HashMap<String, Image>();

	public ImageCache(Class<?> anchor) {
		this.anchor = anchor;
	}

	public Image getImage(String path) {
		throw new UnsupportedOperationException();
	}

	public void dispose() {
		for (Image image : images.values())
			image.dispose();
		images.clear();
	}
}
