package com.galberio.core;

import java.util.ArrayList;
import java.util.List;

import com.galberio.data.Data;
import com.galberio.dynamic.DynamicObject;

/**
 * A designed operation; it can carry a query or an object-diagram design. A null return type makes it a
 * constructor.
 */
public class OperationData extends MemberData implements Operation {

	private Query query;
	private final DynamicObject<OperationStereotype> stereotype = new DynamicObject<OperationStereotype>(this, "stereotype");
	private final DynamicObject<TypeRef> returnType = new DynamicObject<TypeRef>(this, "returnType");
	private DesignedObjects objects;
	private final DynamicObject<List<VariableData>> parameters = newList(this, "parameters");

	public OperationData(String name, TypeRef returnType) {
		super(name);
		this.returnType.set(returnType);
	}

	public static OperationData createFunction(TypeRef returnType, String name) {
		return new OperationData(name, returnType);
	}

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
		changed();
	}

	/** The query or the designed objects, whichever the operation has, or null. */
	public Object getDesign() {
		return query != null ? query : objects;
	}

	/** The designed objects, or null when the operation has no object diagram. */
	public DesignedObjects getObjects() {
		return objects;
	}

	/** Creates the designed objects if needed. */
	public DesignedObjects designObjects() {
		if (objects == null) {
			objects = new DesignedObjects(this);
			changed();
		}
		return objects;
	}

	public TypeRef getReturnType() {
		return returnType.get();
	}

	public void setReturnType(TypeRef returnType) {
		this.returnType.set(returnType);
		changed();
	}

	public Variable[] getParameters() {
		return parameters.get().toArray(new Variable[0]);
	}

	public void setParameters(List<VariableData> list) {
		for (VariableData old : parameters.getStatic()) {
			removeFrom(parameters, old);
		}
		for (VariableData parameter : list) {
			addTo(parameters, parameter);
		}
	}

	public void add(Data data) {
		if (data instanceof VariableData) {
			addTo(parameters, (VariableData) data);
		} else {
			super.add(data);
		}
	}

	public void remove(Data data) {
		if (!removeFrom(parameters, data)) {
			super.remove(data);
		}
	}

	public Stereotype getStereotype() {
		return stereotype.get();
	}

	/** Null means no stereotype. */
	public void setStereotype(OperationStereotype stereotype) {
		this.stereotype.set(stereotype);
		changed();
	}

	/** The short signature with the return type, as findOperation looks it up. */
	public String getSignature() {
		return getShortSignature() + (getReturnType() != null ? ": " + getReturnType().getName() : "");
	}

	/** The name and parameter types, e.g. {@code find(String, int)}. */
	public String getShortSignature() {
		List<String> types = new ArrayList<String>();
		for (VariableData parameter : parameters.get()) {
			types.add(parameter.getTypeName());
		}
		return getName() + "(" + String.join(", ", types) + ")";
	}

	public boolean isConstructor() {
		return getReturnType() == null;
	}
}
