package com.galberio.classesui;

import com.galberio.actions.ErrorHandler;
import com.galberio.classes.ClassDiagram;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.core.DesignModel;
import com.galberio.core.DesignedPackage;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.graphics.LineStyle;
import com.galberio.ui.InputText;
import com.galberio.ui.InputTextDialog;
import com.galberio.util.NamedObjects;

import java.util.Iterator;

import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class CreateClassDiagramAction implements IObjectActionDelegate {
	public static final String TITLE = "New Class Diagram";
	/**
	 * This equals ClassesEditor.ID.
	 */
	public static final String EDITOR_ID = "com.galberio.classes.ClassesEditor";
	
	private String editorId = EDITOR_ID;

	private IPackageFragment packageFragment;
	private PackageData designedPackage;
	private IWorkbenchPart activePart;
	
	public CreateClassDiagramAction() {
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.activePart = targetPart;
	}
	
	/**
	 * Both fields are reset on every change. With several elements selected, the last of each kind
	 * wins.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		packageFragment = null;
		designedPackage = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection)selection;
			for (Iterator<?> i=sel.iterator(); i.hasNext(); ) {
				Object element = i.next();
				if (element instanceof IPackageFragment) {
					packageFragment = (IPackageFragment)element;
				} else if (element instanceof PackageData) {
					designedPackage = (PackageData)element;
				}
			}
		}
	}
	
	/**
	 * Main entry point to this class.
	 */
	public void run(IAction action) {
		try {
			// A selected PackageData takes priority. Otherwise the package comes from the Java
			// package. If neither is set, the resulting exception is shown by the handler below.
			if (designedPackage==null) {
				designedPackage = getPackage(packageFragment);
			}
			createClassDiagram(activePart, editorId, designedPackage);
		} catch (Exception e) {
			ErrorHandler errorHandler = NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
			errorHandler.showError(TITLE, "Could not create class diagram", e);
		}		
	}

	/**
	 * Entry point to this class from a menu. Get what is needed from input:
	 * <ul><li>Active part, from the menu.</li>
	 * <li>Designed package, from the menu.</li>
	 * </ul>
	 * @param workbenchPart 
	 * @param designedPackage The package to add diagram to. May come from a file in Project explorer.
	 * @throws Exception 
	 */
	public static ClassDiagram createClassDiagram(IWorkbenchPart workbenchPart, DesignedPackage designedPackage) throws Exception {
		return createClassDiagram(workbenchPart, EDITOR_ID, designedPackage);
	}
	
	/**
	 * Ask for a diagram name, then create the diagram and open it.
	 * @param workbenchPart 
	 * @param editorId 
	 * @param designedPackage The package to add diagram to.
	 * @return The new diagram, or null if the input was cancelled.
	 * @throws Exception 
	 */
	private static ClassDiagram createClassDiagram(IWorkbenchPart workbenchPart, String editorId, DesignedPackage designedPackage) throws Exception {
		InputText inputHandler = NamedObjects.getInstance().create(InputText.class, InputTextDialog.class);
		// The suggested name comes from the package. A null result means the dialog was cancelled
		// and nothing is created.
		String diagramName = inputHandler.input(TITLE, "Enter diagram name:", designedPackage.newDiagramName("ClassDiagram"));
		if (diagramName==null) {
			return null;
		}
		return createClassDiagram(designedPackage, diagramName, editorId, workbenchPart);
	}
	
    /**
	 * Common code for actions to create a new class diagram and open it.
	 * @param pack 
	 * @param diagramName 
	 */
    private static ClassDiagram createClassDiagram(DesignedPackage pack, String diagramName, String editorId, IWorkbenchPart targetPart) throws Exception {
    	ClassDiagram diagram = new ClassDiagram(diagramName);
		// The diagram joins the package before the editor opens, because createPartControl reads
		// its package and project.
		pack.addDiagram(diagram);
    	diagram.setLineStyle(LineStyle.RECTANGULAR);
		ProgressHandler.setTaskName("Opening diagram");
		
		IWorkbenchPage page = targetPart.getSite().getPage();
		ClassesInput editorInput = new ClassesInput(diagram);
		// The new editor is activated, which gives it focus and makes it the current editor.
		page.openEditor(editorInput, editorId, true);
		return diagram;
	}

	/**
	 * Creates the design package for a Java package. The assertion checks that it maps back to the
	 * same Java package.
	 */
	public static PackageData getPackage(IPackageFragment javaPackage) throws JavaModelException {
		Project project = DesignModel.getInstance().getProject(javaPackage.getJavaProject());
		PackageData pack = project.createPackage(javaPackage);
		assert javaPackage.equals(pack.findJavaPackage(project)) : "Could not find package "+javaPackage.getElementName()+".";
		return pack;
	}
}
