package com.galberio.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

import com.galberio.commons.project.ProjectNatureUtils;
import com.galberio.core.DesignModel;
import com.galberio.core.Project;

/**
 * The nature that marks an Eclipse project as a designed project and gives access to its model.
 */
public class DesignedProjectNature implements IProjectNature {

	public static final String ID = "com.objectgeneration.core.com.galberio.core.project.designNature";

	private IProject project;

	/** Adds the nature to, or removes it from, the project. */
	public static void setOn(IProject project, boolean on) throws CoreException {
		ProjectNatureUtils.setNature(project, ID, on, null);
	}

	public Project getDesignedProject() {
		return DesignModel.getInstance().getProject(project);
	}

	/** Nothing to set up: the design is loaded when first asked for. */
	public void configure() throws CoreException {
	}

	/** The model of the project is dropped; its design file stays. */
	public void deconfigure() throws CoreException {
		DesignModel.getInstance().removeProject(project);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
