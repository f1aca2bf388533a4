/*
 * Workbench action that imports a selected Hibernate mapping file into the design model.
 * selectionChanged records the file and enables the action only when one is selected; run then
 * executes this object under a progress dialog, and execute finds the owning project and hands the
 * file contents to ImportHibernateTools. setActivePart must have been called before run, since the
 * shell and page come from that part.
 */
package com.galberio.importjdbc;

import com.galberio.actions.Selection;
import com.galberio.actions.UnsafeRunnable;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.core.DesignModel;
import com.galberio.core.Project;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Import model from Hibernate mapping file.
 * 
 */
public class ImportHibernateMappingAction implements IObjectActionDelegate, UnsafeRunnable {
	private static final Logger log = Logger.getLogger(ImportHibernateMappingAction.class);

	private IWorkbenchPart activePart = null;
	private Selection<IFile> selectFile = new Selection<IFile>(IFile.class);

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		activePart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection sel) {
		IFile selectedFile = selectFile.select(sel);
		action.setEnabled(selectedFile != null); // only enable if a file was selected
	}

	/** Import the selected mapping file with a progress dialog. */
	public final void run(IAction action) {
        Shell shell = activePart.getSite().getShell();
        ProgressHandler.execute(shell, "Import Hibernate Mapping", this);
	}
	
	public void execute() throws Exception {
        IWorkbenchPage page = activePart.getSite().getPage();
        // The file recorded by the last selectionChanged call is the one imported.
        IFile selectedFile = selectFile.getSelection();
        execute(page, selectedFile);
	}

	/** Import the given mapping file into the project that contains it. */
	public void execute(IWorkbenchPage page, IFile file) throws Exception {
		// Get Project.
		IContainer parent = file.getParent();
		IProject eclipseProject;
		// A file directly under the project has the project as its parent; any other parent is
		// cast to a folder to reach its project.
		if (parent instanceof IProject)
			eclipseProject = (IProject)parent;
		else {
			// happens if importing in a folder
			eclipseProject = ((IFolder)parent).getProject();
		}
		// Maps the workspace project to the design model's project, which the import builds into.
		Project project = DesignModel.getInstance().getProject(eclipseProject);
		
		ImportHibernateTools.importHibernateMapping(file.getContents(), project);
	}
}
