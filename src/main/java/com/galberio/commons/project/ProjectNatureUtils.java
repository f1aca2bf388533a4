package com.galberio.commons.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Project nature helpers.
 */
public class ProjectNatureUtils {

	/** Adds the nature id to, or removes it from, the project description. */
	public static void setNature(IProject project, String natureId, boolean on, IProgressMonitor monitor) throws CoreException {
		throw new UnsupportedOperationException();
	}
}
