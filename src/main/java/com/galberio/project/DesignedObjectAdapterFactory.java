package com.galberio.project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;

import com.galberio.core.Project;

/**
 * Adapts workspace files, such as the design file, to the loaded design model.
 */
public class DesignedObjectAdapterFactory implements IAdapterFactory {

	/** The open, loaded project of the file, or null. */
	public static Project findOpenProject(IFile file) {
		throw new UnsupportedOperationException();
	}

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		throw new UnsupportedOperationException();
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { Project.class };
	}
}
