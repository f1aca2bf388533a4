package com.galberio.core;

/**
 * A designed operation; it can carry a query or an object-diagram design.
 */
public class OperationData extends MemberData implements Operation {

	private Query query;
	private OperationStereotype stereotype;

	public static OperationData createFunction(TypeRef returnType, String name) {
		throw new UnsupportedOperationException();
	}

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	/** Decided: returns Object, the query or the designed objects, whichever the operation has, or null. */
	public Object getDesign() {
		throw new UnsupportedOperationException();
	}

	/** The designed objects, or null when the operation has no object diagram. */
	public DesignedObjects getObjects() {
		throw new UnsupportedOperationException();
	}

	/** Creates the designed objects if needed. */
	public DesignedObjects designObjects() {
		throw new UnsupportedOperationException();
	}

	public Variable[] getParameters() {
		throw new UnsupportedOperationException();
	}

	public Stereotype getStereotype() {
		return stereotype;
	}

	/** Null means no stereotype. */
	public void setStereotype(OperationStereotype stereotype) {
		this.stereotype = stereotype;
	}

	public String getSignature() {
		throw new UnsupportedOperationException();
	}

	public String getShortSignature() {
		throw new UnsupportedOperationException();
	}

	public boolean isConstructor() {
		throw new UnsupportedOperationException();
	}
}
