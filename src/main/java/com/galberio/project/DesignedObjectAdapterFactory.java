package com.galberio.project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;

import com.galberio.core.DesignModel;
import com.galberio.core.Project;

/**
 * Adapts workspace files, such as the design file, to the loaded design model.
 */
public class DesignedObjectAdapterFactory implements IAdapterFactory {

	/** The open, loaded project of the file, or null. */
	public static Project findOpenProject(IFile file) {
		Project project = DesignModel.getInstance().findProject(file.getProject());
		return project != null && file.equals(project.getCorrespondingResource()) ? project : null;
	}

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof IFile && adapterType == Project.class) {
			return adapterType.cast(findOpenProject((IFile) adaptableObject));
		}
		return null;
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { Project.class };
	}
}
