package com.galberio.project;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts model objects, such as diagrams, to Eclipse types; the fallback getAdapter of the editor inputs.
 */
public class EclipseObjectAdapterFactory implements IAdapterFactory {

	public static Object adapt(Object adaptable, Class<?> adapter) {
		throw new UnsupportedOperationException();
	}

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		throw new UnsupportedOperationException();
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IResource.class };
	}
}
