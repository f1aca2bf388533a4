/*
 * Menu action that opens the object-design editor for a class or one of its operations.
 * setSelectedSymbol works out the classifier and the operation from the current selection and
 * enables the action. doAction then gets the designed objects and opens their diagram in the
 * DesignObjectsEditor.
 */
package com.galberio.classesui;

import com.galberio.actions.MyAction;
import com.galberio.classes.ClassSymbol;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignedObjects;
import com.galberio.core.OperationData;
import com.galberio.objectsui.ObjectEditorInput;

import org.apache.log4j.Logger;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class DesignObjectsAction extends MyAction {
	private static final Logger log = Logger.getLogger(DesignObjectsAction.class);
	final static String NAME="Design Objects";

	private ClassifierData classifier;
	private OperationData operation;
	protected DesignedObjects objects;

	public DesignObjectsAction() {
		this("Design &Objects", "icons/objectDiagram.gif", "Design an object diagram");
	}
	protected DesignObjectsAction(String text, String imageFile, String toolTipText) {
		super(text, imageFile, toolTipText);
	}

	/**
	 * A ClassifierData alone leaves operation null, while a ClassSymbol's selected classifier
	 * brings its designed-objects operation, which may be null. Only designed, non-interface
	 * classes qualify. With an operation, it qualifies when it already has objects or has no
	 * design yet; without one, it qualifies when the class has no designed objects yet.
	 */
	public void setSelectedSymbol(Object s) {
		classifier=null;
		operation=null;
		if (s instanceof ClassifierData)
			classifier = (ClassifierData) s;
		if (s instanceof OperationData) {
			operation = (OperationData) s;
			classifier = operation.getClassifier();
		} else if (s instanceof ClassSymbol) {
			Object selected = ((ClassSymbol) s).getSelectedData();
			if (selected instanceof ClassifierData) {
				classifier= (ClassifierData) selected;
				operation= classifier.getDesignedObjects();
			} else if (selected instanceof OperationData) {
				operation= (OperationData) selected;
				classifier= operation.getClassifier();
			}
		}
		boolean canDesignObjects=false;
		if (classifier!=null && classifier.isDesignedCode() && !classifier.isInterface()) {
			if (operation!=null)
				canDesignObjects = operation.getObjects()!=null || operation.getDesign()==null;
			else
				canDesignObjects = classifier.getDesignedObjects()==null;
		}
		log.debug("setSelectedSymbol: classifier="+classifier+", operation="+operation);
		setPopupAction(canDesignObjects);
		setEnabled(canDesignObjects && context.isReady());
	}

	public void doAction() throws PartInitException {
		// Selecting a class directly leaves operation null, so the class's designed-objects
		// operation is obtained first.
		if (operation==null) {
			log.debug("find DesignedObjects in "+classifier);
			operation = classifier.designObjects();
		}
		
		// Show the object diagram
		objects = operation.designObjects();
		IWorkbenchPage page = getActivePage();
		IEditorInput input = new ObjectEditorInput(objects.getDiagram());
		page.openEditor(input, "com.galberio.method.DesignObjectsEditor", true);
	}
}
