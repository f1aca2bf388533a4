/*
 * Action that opens the Java source of a designed or imported model element. In linked mode it
 * instead follows the selection in an editor that is already open. setSelectedData records the
 * element and its class and decides visibility and enablement. doAction passes the element's Java
 * element to openJavaEditor, and the static helpers find its compilation unit and any open editor
 * for it.
 */
package com.galberio.classesui;

import com.galberio.actions.MyAction;
import com.galberio.config.DiagramProperties;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignedJavaElement;
import com.galberio.core.MemberData;
import com.galberio.core.Project;
import com.galberio.core.plugin.CorePlugin;
import com.galberio.data.Data;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class OpenJavaEditor extends MyAction {
	private final boolean openOnSelect;
	private DesignedJavaElement data;
	private ClassifierData selectedClass;

	public OpenJavaEditor(boolean openOnSelect) {
		super("Edit Java Code");
		this.openOnSelect = openOnSelect;
		setEnabled(false);
	}

	public void setSelectedData(Object d) {
		data = null;
		selectedClass=null;
		boolean popup = false;
		boolean enabled=false;
		// A classifier is its own class, and a member contributes its owning classifier. The
		// action is enabled only when the element resolves to a Java element.
		if (d instanceof DesignedJavaElement) {
			data=(DesignedJavaElement) d;
			if (data instanceof ClassifierData)
				selectedClass=(ClassifierData) data;
			else if (data instanceof MemberData)
				selectedClass=((MemberData)data).getClassifier();

			IJavaElement javaElement=null;
			try {
				popup = data.isDesignedCode() || data.isImported();
				javaElement=data.getJavaElement();
				if (javaElement!=null)
					enabled=true;
				else if (selectedClass.isDirty()) {
				}
			} catch (RuntimeException e) {
			} catch (Exception e) {
				CorePlugin.warning("Could not find " + (d instanceof Data ? ((Data)d).getName() : d), e);
			}

            // linked editor feature
			if (javaElement != null && openOnSelect) {
				Project project = selectedClass.getProject();
				if (project!=null) {
        			DiagramProperties properties = project.getDiagramProperties();
        			if (properties.getLinkToEditorPreference()) {
        				IEditorPart part = findJavaEditor(javaElement);
        				if (part != null) {
        					JavaUI.revealInEditor(part, javaElement);
        					part.getEditorSite().getPage().activate(part);
        					popup=false;
        					enabled=false;
        				}
        			}
				}
			}
		}
		setPopupAction(popup);
		setEnabled(enabled);
	}

	public void doAction() throws PartInitException, JavaModelException {
		openJavaEditor(data.getJavaElement());
	}

	public static IEditorPart openJavaEditor(IJavaElement javaElement) throws PartInitException, JavaModelException {
		if (javaElement==null)
			throw new IllegalArgumentException("javaElement is null");
		// Climbs the element's parents to its compilation unit. An element with none, such as one
		// from a binary class file, raises a RuntimeException.
		ICompilationUnit javaFile = (ICompilationUnit) javaElement.getAncestor(IJavaElement.COMPILATION_UNIT);
		if (javaFile==null) {
			throw new RuntimeException("Could not find compilation unit of "+javaElement.getElementName());
		}
		IEditorPart editor = JavaUI.openInEditor(javaFile);
		// Moves the editor's selection to the element itself, for instance a method inside the
		// class.
		JavaUI.revealInEditor(editor, javaElement);
		return editor;
	}

	/**
	 * @return the open editor showing the element's file in the active window, or <code>null</code> if there is none.
	 */
	public static IEditorPart findJavaEditor(IJavaElement element) {
		IEditorInput input= getEditorInput(element);
		if (input==null)
			return null;
		IWorkbench wb= PlatformUI.getWorkbench();
		IWorkbenchWindow window= wb.getActiveWorkbenchWindow();
		// Only the pages of the active workbench window are searched, and the first editor whose
		// input equals the file input is returned.
		for (IWorkbenchPage page : window.getPages()) {
			IEditorPart part = page.findEditor(input);
			if (part!=null)
				return part;
		}
		return null;
	}

	/**
	 * @return the editor input or <code>null</code> if the java element is not inside a compilation unit backed by a file.
	 */
	public static IEditorInput getEditorInput(IJavaElement element) {
		while (element!=null) {
			if (element instanceof ICompilationUnit) {
				ICompilationUnit unit= (ICompilationUnit) element;
				// The primary compilation unit is used so that a working copy maps to the same
				// file as the original.
				unit = unit.getPrimary();
				IResource resource = unit.getResource();
				if (resource instanceof IFile)
					return new FileEditorInput((IFile) resource);
			}
			// If a unit is not backed by a file, the walk continues upward, where no further
			// compilation unit is found, so the result is null.
			element= element.getParent();
		}
		return null;
	}
}
