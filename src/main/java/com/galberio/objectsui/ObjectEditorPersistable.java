/*
 * Writes the names ObjectEditorFactory needs to find the diagram again. The project and package
 * are always saved. For a diagram of an operation's object model, the owning class and the
 * operation signature are added; otherwise the diagram name is added. Nothing is written for a
 * null or non-existent diagram.
 */
package com.galberio.objectsui;

import com.galberio.core.DesignedObjects;
import com.galberio.core.DesignedPackage;
import com.galberio.core.OperationData;
import com.galberio.objects.ObjectDiagram;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class ObjectEditorPersistable implements IPersistableElement {
	private final ObjectDiagram diagram;

	public ObjectEditorPersistable(ObjectDiagram diagram) {
		this.diagram= diagram;
	}

	public String getFactoryId() {
		return ObjectEditorFactory.ID;
	}

	public void saveState(IMemento memento) {
		if(diagram == null || !diagram.exists()) return;
		DesignedPackage pack= diagram.getPackage();
		memento.putString("project", pack.getProject().getNameStatic());
		memento.putString("package", pack.getNameStatic());
		DesignedObjects model= diagram.getModel();
		if(model != null) {
			OperationData operation= model.getOperation();
			memento.putString(ObjectEditorFactory.CLASS, operation.getClassifier().getNameStatic());
			// The signature, not a plain name, is stored; the factory passes it to findOperation.
			memento.putString(ObjectEditorFactory.OPERATION, operation.getSignature());
		} else {
			memento.putString("diagram", diagram.getNameStatic());
		}
	}

}
