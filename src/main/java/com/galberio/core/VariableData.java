package com.galberio.core;

/**
 * A designed attribute or association end.
 */
public class VariableData extends MemberData implements Variable {

	private TypeRef type;
	private VariableStereotype stereotype;

	public static VariableData createVariable(TypeRef type, String name) {
		throw new UnsupportedOperationException();
	}

	public static VariableData createVariable(TypeRef type, String name, String multiplicity) {
		throw new UnsupportedOperationException();
	}

	public static VariableData createAssociation(ClassifierData type, String name, String multiplicity) {
		throw new UnsupportedOperationException();
	}

	public TypeRef getType() {
		return type;
	}

	public void setType(TypeRef type) {
		this.type = type;
	}

	public String getTypeName() {
		throw new UnsupportedOperationException();
	}

	public VariableData getInverse() {
		throw new UnsupportedOperationException();
	}

	public void setInverse(VariableData inverse) {
		throw new UnsupportedOperationException();
	}

	public void setMultiplicity(String multiplicity) {
		throw new UnsupportedOperationException();
	}

	/** Null means no multiplicity. */
	public void setInverseMultiplicity(String multiplicity) {
		throw new UnsupportedOperationException();
	}

	public void setAssociationName(String associationName) {
		throw new UnsupportedOperationException();
	}

	public Stereotype getStereotype() {
		return stereotype;
	}

	/** Null means no stereotype. */
	public void setStereotype(VariableStereotype stereotype) {
		this.stereotype = stereotype;
	}

	public Classifier getFrom() {
		throw new UnsupportedOperationException();
	}

	public Classifier getTo() {
		throw new UnsupportedOperationException();
	}

	public RelationType getRelationType() {
		throw new UnsupportedOperationException();
	}

	public boolean isAttributeType() {
		throw new UnsupportedOperationException();
	}

	public boolean isAggregate() {
		throw new UnsupportedOperationException();
	}

	public boolean isSingle() {
		throw new UnsupportedOperationException();
	}

	public boolean canIterate() {
		throw new UnsupportedOperationException();
	}

	public String getGetMethodName() {
		throw new UnsupportedOperationException();
	}
}
