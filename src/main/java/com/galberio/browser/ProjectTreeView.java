/*
 * Eclipse view that shows one project's design tree in a multi-select tree viewer. Selecting a
 * project, package or folder in the workbench resolves to its IProject; when that differs from the
 * current input, the matching design project is set and the IProject becomes the viewer input,
 * which the content provider expands into packages and classifiers. getSelectedData exposes the
 * first selected element when it is model data.
 */
package com.galberio.browser;

import com.galberio.data.Data;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ProjectTreeView extends AbstractProjectView {

	public static final String ID = "com.galberio.classes.ProjectTree";
	private static final boolean SELECT_PROJECT = true;
	private TreeViewer viewer;

	@Override
	protected StructuredViewer createViewer(Composite parent) {
		viewer = new TreeViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI ); 
		viewer.setContentProvider(new ProjectTreeContentProvider());
		// The content provider creates a separate DataLabelProvider for its own label
		// computations.
		viewer.setLabelProvider(new DataLabelProvider());
		return viewer;
	}

	@Override
	protected StructuredViewer getViewer() {
		return viewer;
	}

	
	private IProject getCurrent() {
		// The input is only ever set by selectProject, so it is an IProject or null.
		return (IProject)viewer.getInput();
	}

	@Override
	protected void selectProject(IProject project) {
		// Setting the same project again is skipped, so the tree is not rebuilt and keeps its
		// expansion state.
		if (SELECT_PROJECT && !equalObjects(getCurrent(),project)) {
			setProject(findDesignedProject(project));
			viewer.setInput(project);
		}
	}

	@Override
	protected void selectPackage(IPackageFragment pack) {
		selectProject(pack.getJavaProject().getProject());
	}

	@Override
	protected void selectFolder(IFolder folder) {
		// A null folder passes null on to selectProject.
		selectProject( (folder!=null)? folder.getProject(): null );
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public Data getSelectedData() {
		ISelection selection = viewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			// Only the first element of a multiple selection is considered, and it must be model
			// data.
			Object selected = ((IStructuredSelection)selection).getFirstElement();
			if (selected instanceof Data) {
				return (Data)selected;
			}
		}
		return null;
	}


	
}
