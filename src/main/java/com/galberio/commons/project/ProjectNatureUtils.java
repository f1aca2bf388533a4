/*
 * Turns one nature id on or off in a project's description, writing the description back only when
 * the id's presence must change.
 */
package com.galberio.commons.project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Project nature helpers.
 */
public class ProjectNatureUtils {

	/** Adds the nature id to, or removes it from, the project description. */
	public static void setNature(IProject project, String natureId, boolean on, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		// Copied because the list from Arrays.asList is fixed-size and would throw on add or
		// remove.
		List<String> ids = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		// Presence already equals on, so nothing is written.
		if (ids.contains(natureId) == on) {
			return;
		}
		if (on) {
			ids.add(natureId);
		} else {
			ids.remove(natureId);
		}
		description.setNatureIds(ids.toArray(new String[ids.size()]));
		project.setDescription(description, monitor);
	}
}
