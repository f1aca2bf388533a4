package com.galberio.designer.tests;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import com.galberio.core.DesignModel;
import com.galberio.core.Project;
import com.galberio.project.DesignedProjectNature;

/**
 * Shared test helper: makes fresh workspace projects (an existing one of the same name is deleted first).
 */
public class TestProjects {

	/** A Java project with a "src" source folder and the JRE, output to "bin". */
	public static IProject createJavaProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IJavaProject javaProject = JavaCore.create(project);
		IFolder src = project.getFolder("src");
		src.create(true, true, null);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
				JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) }, project.getFolder("bin").getFullPath(), null);
		return project;
	}

	/** The same with the design nature; returns its design project. */
	public static Project createDesignProject(String name) throws CoreException {
		IProject project = createJavaProject(name);
		DesignedProjectNature.setOn(project, true);
		return DesignModel.getInstance().getProject(project);
	}
}
