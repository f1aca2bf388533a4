package com.galberio.core;

import java.util.List;

import com.galberio.core.statements.CreateObject;
import com.galberio.objects.ObjectDiagram;

/**
 * The object-diagram design of an operation: the objects to create and the values to set.
 */
public class DesignedObjects {

	public ObjectDiagram getDiagram() {
		throw new UnsupportedOperationException();
	}

	public OperationData getOperation() {
		throw new UnsupportedOperationException();
	}

	public List<CreateObject> getObjectsToCreate() {
		throw new UnsupportedOperationException();
	}

	public List<Value> getValues() {
		throw new UnsupportedOperationException();
	}

	public List<ObjectRef> getObjects() {
		throw new UnsupportedOperationException();
	}

	public boolean objectExists(Value value) {
		throw new UnsupportedOperationException();
	}

	public String newObjectName(String base) {
		throw new UnsupportedOperationException();
	}
}
