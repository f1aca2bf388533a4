/*
 * Recreates an object editor input from a memento written by ObjectEditorPersistable. It finds the
 * project and package by name, then finds the diagram in one of two ways. If class and operation
 * keys are present, the diagram comes from that operation's object model. Otherwise, for a
 * PackageData package, the diagram is looked up by name. Any exception shows an error dialog, and
 * an input wrapping a null diagram is still returned.
 */
package com.galberio.objectsui;

import com.galberio.actions.ErrorHandler;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignModel;
import com.galberio.core.DesignedObjects;
import com.galberio.core.DesignedPackage;
import com.galberio.core.DiagramData;
import com.galberio.core.OperationData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.objects.ObjectDiagram;
import com.galberio.util.NamedObjects;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ObjectEditorFactory implements IElementFactory {
	/**
	 * Returned by ObjectEditorPersistable.getFactoryId, linking saved state to this factory.
	 */
	static final String ID= "com.galberio.method.ObjectEditorFactory";
	public static final String CLASS= "class";
	public static final String OPERATION= "operation";

	public ObjectEditorFactory() {
	}

	public IAdaptable createElement(IMemento memento) {
		String projectName= memento.getString("project");
		String packageName= memento.getString("package");
		String diagramName= memento.getString("diagram");
		String className= memento.getString(CLASS);
		String operationName= memento.getString(OPERATION);
		try {
			Project project= DesignModel.getInstance().getProject(projectName);
			DesignedPackage pack= project.findPackage(packageName);
			DiagramData diagram= null;
			// Class and operation keys take precedence over the diagram key; if neither case
			// applies, the diagram stays null and the input wraps null.
			if(className != null && operationName != null) {
				ClassifierData cl= (ClassifierData)pack.findClassifier(className);
				OperationData op= cl.findOperation(operationName);
				DesignedObjects model= op.getObjects();
				diagram= model.getDiagram();
			} else if(diagramName != null && pack instanceof PackageData) {
				diagram= pack.findDiagram(diagramName);
			}
			return createInput(diagram);
		} catch(Exception e) {
			ErrorHandler errorHandler= NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
			errorHandler.showError("Open diagram", "Could not open editor: project=" + projectName
					+ ", package=" + packageName + ", diagram=" + diagramName, e);
			return createInput(null);
		}
	}

	protected IAdaptable createInput(DiagramData diagram) {
		return new ObjectEditorInput((ObjectDiagram)diagram);
	}
}
