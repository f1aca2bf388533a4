/*
 * Context-menu delegate that lets the user choose which source folder of the Java project a
 * designed package is rooted in. selectionChanged remembers the selected package, and run offers
 * the project's source directories in a dialog and stores the chosen folder name on that package.
 */
package com.galberio.classesui;

import com.galberio.config.SourceDirOption;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.graphics.swt.SwtSelectDialog;

import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SetPackageRootAction implements IObjectActionDelegate {
	private IWorkbenchPart activePart;
	private PackageData designedPackage;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		activePart = targetPart;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Reset first so a selection that is not a package leaves no target from an earlier
		// selection; only the first element of a multi-selection counts.
		designedPackage = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			Object element = sel.getFirstElement();
			if (element instanceof PackageData)
				designedPackage = (PackageData)element;
		}
	}

	@Override
	public void run(IAction action) {
		Project project = designedPackage.getProject();
		IJavaProject javaProject = project.getJavaProject();
		List<String> allRoots = SourceDirOption.getSourceDirectories(javaProject);
		String[] array = allRoots.toArray(new String[allRoots.size()]);

		// Without an active part the dialog gets a null parent shell.
		Shell shell = null;
		if (activePart!=null)
			shell = activePart.getSite().getShell();
		int selection = SwtSelectDialog.select(shell, "Select source folder",
			"Select root for " + designedPackage.getNameStatic(), array);
		// The index points into the array that was shown, so 1 picks the second source directory;
		// a negative index leaves the root unchanged.
		if (selection>=0)
			designedPackage.setRootName(array[selection]);
	}
}
