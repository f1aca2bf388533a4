package com.galberio.project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;

import com.galberio.core.Project;
import com.galberio.data.Data;

/**
 * Adapts model objects, such as diagrams, to Eclipse types; the fallback getAdapter of the editor inputs.
 */
public class EclipseObjectAdapterFactory implements IAdapterFactory {

	/**
	 * A model element as itself, its design file (IFile), its Eclipse project (IResource, IProject), or what
	 * the platform's adapter manager gives.
	 */
	public static Object adapt(Object adaptable, Class<?> adapter) {
		if (adapter.isInstance(adaptable)) {
			return adaptable;
		}
		Object resource = resource(adaptable, adapter);
		return resource != null ? resource : Platform.getAdapterManager().getAdapter(adaptable, adapter);
	}

	private static Object resource(Object adaptable, Class<?> adapter) {
		Object o = adaptable;
		while (o instanceof Data && !(o instanceof Project)) {
			o = ((Data) o).getSuperior();
		}
		if (o instanceof Project) {
			Project project = (Project) o;
			if (adapter == IFile.class) {
				return project.getCorrespondingResource();
			}
			if (adapter == IResource.class || adapter == IProject.class) {
				return project.getEclipseProject();
			}
		}
		return null;
	}

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		return adapterType.cast(resource(adaptableObject, adapterType));
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IResource.class };
	}
}
