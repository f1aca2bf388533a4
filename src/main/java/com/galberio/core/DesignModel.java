package com.galberio.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

import com.galberio.dynamic.DynamicObject;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.project.DesignedProjectNature;

/**
 * The workspace-wide root of all designed projects. findProject only looks up (null if none),
 * the getProject overloads look up or load. Only open projects with the design nature have a design; a
 * project's model is dropped when it is closed or deleted, or loses the nature.
 */
public class DesignModel extends DynamicParentImpl {

	private static final DesignModel instance = new DesignModel();

	private final Map<IProject, Project> projects = new HashMap<IProject, Project>();
	/** Changed when a project is loaded or dropped. */
	private final DynamicObject<Object> projectsChanged = new DynamicObject<Object>(this, "projects");

	private DesignModel() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> removeProject((IProject) event.getResource()),
				IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
	}

	public static DesignModel getInstance() {
		return instance;
	}

	public synchronized Project findProject(IProject project) {
		return projects.get(project);
	}

	/** The loaded or newly loaded design of the project; null when it is closed or has no design nature. */
	public Project getProject(IProject project) {
		Project designed;
		synchronized (this) {
			designed = projects.get(project);
			if (designed != null) {
				return designed;
			}
			try {
				if (!project.isOpen() || !project.hasNature(DesignedProjectNature.ID)) {
					return null;
				}
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
			designed = new Project(project);
			projects.put(project, designed);
		}
		projectsChanged.changed();
		return designed;
	}

	public Project getProject(IJavaProject project) throws JavaModelException {
		return getProject(project.getProject());
	}

	public Project getProject(String projectName) {
		return getProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
	}

	/** The designs of the open projects with the nature; a dynamic read. */
	public Project[] getProjects() {
		projectsChanged.read();
		List<Project> result = new ArrayList<Project>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			Project designed = getProject(project);
			if (designed != null) {
				result.add(designed);
			}
		}
		return result.toArray(new Project[result.size()]);
	}

	/** The classifier of a Java type of a designed project, or null. */
	public Classifier getClassifier(IType type) throws JavaModelException {
		Project project = getProject(type.getJavaProject());
		return project == null ? null : (Classifier) project.findData(type);
	}

	/** Drops and disposes the loaded design of the project, if any. */
	public void removeProject(IProject project) {
		Project designed;
		synchronized (this) {
			designed = projects.remove(project);
		}
		if (designed != null) {
			designed.dispose();
			projectsChanged.changed();
		}
	}
}
