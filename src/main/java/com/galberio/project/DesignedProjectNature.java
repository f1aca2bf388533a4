package com.galberio.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

import com.galberio.core.Project;

/**
 * The nature that marks an Eclipse project as a designed project and gives access to its model.
 */
public class DesignedProjectNature implements IProjectNature {

	private IProject project;

	/** Adds the nature to, or removes it from, the project. */
	public static void setOn(IProject project, boolean on) throws CoreException {
		throw new UnsupportedOperationException();
	}

	public Project getDesignedProject() {
		throw new UnsupportedOperationException();
	}

	public void configure() throws CoreException {
		throw new UnsupportedOperationException();
	}

	public void deconfigure() throws CoreException {
		throw new UnsupportedOperationException();
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
