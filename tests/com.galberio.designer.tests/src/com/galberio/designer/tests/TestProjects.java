package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

import com.galberio.actions.MyAction;

import com.galberio.core.DesignModel;
import com.galberio.core.Project;
import com.galberio.graphics.Diagram;
import com.galberio.project.DesignedProjectNature;
import com.galberio.ui.EditorActions;

/**
 * Shared test helper: makes fresh workspace projects (an existing one of the same name is deleted first)
 * and drives a diagram editor's actions and in-place typing.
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

	/** Runs the action of that name after checking that it is enabled. */
	public static void run(EditorActions<?> actions, String name) {
		MyAction action = (MyAction) actions.findAction(name);
		action.evaluate();
		assertTrue(action.isEnabled(), name);
		action.run();
	}

	/** Types into the diagram's in-place text box and presses Enter. */
	public static void type(Diagram diagram, String text) {
		Text box = findText((Composite) diagram.getView());
		assertNotNull(box, "no text box");
		box.setText(text);
		box.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** The first undisposed text box in the composite or its children, or null. */
	public static Text findText(Composite parent) {
		for (Control c : parent.getChildren()) {
			Text text = c instanceof Text ? (Text) c : c instanceof Composite ? findText((Composite) c) : null;
			if (text != null && !text.isDisposed())
				return text;
		}
		return null;
	}
}
