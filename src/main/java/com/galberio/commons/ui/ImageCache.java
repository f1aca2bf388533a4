package com.galberio.commons.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.FrameworkUtil;

/**
 * Loads images relative to the bundle of an anchor class and keeps them until dispose().
 */
public class ImageCache {
	private final Class<?> anchor;
	private final Map<String, Image> images = new HashMap<String, Image>();

	public ImageCache(Class<?> anchor) {
		this.anchor = anchor;
	}

	/** A cached image disposed by someone else is loaded again. */
	public Image getImage(String path) {
		Image image = images.get(path);
		if (image == null || image.isDisposed()) {
			image = ImageDescriptor.createFromURL(FrameworkUtil.getBundle(anchor).getEntry(path)).createImage();
			images.put(path, image);
		}
		return image;
	}

	public void dispose() {
		for (Image image : images.values())
			image.dispose();
		images.clear();
	}
}
