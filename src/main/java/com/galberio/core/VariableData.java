package com.galberio.core;

import com.galberio.dynamic.DynamicObject;

/**
 * A designed attribute or association end.
 */
public class VariableData extends MemberData implements Variable {

	private TypeRef type;
	private VariableStereotype stereotype;
	private String multiplicity;
	private String associationName;
	private RelationType relationType = RelationType.Association;
	private final DynamicObject<VariableData> inverse = new DynamicObject<VariableData>(this, "inverse");

	public VariableData(String name, TypeRef type, String multiplicity) {
		super(name);
		this.type = type;
		this.multiplicity = multiplicity;
	}

	public static VariableData createVariable(TypeRef type, String name) {
		return new VariableData(name, type, null);
	}

	public static VariableData createVariable(TypeRef type, String name, String multiplicity) {
		return new VariableData(name, type, multiplicity);
	}

	public static VariableData createAssociation(ClassifierData type, String name, String multiplicity) {
		return new VariableData(name, type, multiplicity);
	}

	public TypeRef getType() {
		return type;
	}

	public void setType(TypeRef type) {
		this.type = type;
		changed();
	}

	public String getTypeName() {
		return type != null ? type.getName() : "";
	}

	/** The other end, while it exists. */
	public VariableData getInverse() {
		VariableData end = inverse.get();
		return end != null && end.exists() ? end : null;
	}

	/** Links both ends; null unlinks. */
	public void setInverse(VariableData end) {
		VariableData old = inverse.getStatic();
		if (old != null && old.inverse.getStatic() == this) {
			old.inverse.set(null);
		}
		inverse.set(end);
		if (end != null) {
			end.inverse.set(this);
		}
		changed();
	}

	public String getMultiplicity() {
		return multiplicity;
	}

	public void setMultiplicity(String multiplicity) {
		this.multiplicity = multiplicity;
		changed();
	}

	/** Null means no multiplicity. */
	public void setInverseMultiplicity(String multiplicity) {
		if (getInverse() != null) {
			getInverse().setMultiplicity(multiplicity);
		}
	}

	public String getAssociationName() {
		return associationName;
	}

	public void setAssociationName(String associationName) {
		this.associationName = associationName;
		changed();
	}

	public Stereotype getStereotype() {
		return stereotype;
	}

	/** Null means no stereotype. */
	public void setStereotype(VariableStereotype stereotype) {
		this.stereotype = stereotype;
		changed();
	}

	/** The owning class. */
	public Classifier getFrom() {
		return getClassifier();
	}

	/** The class the end points to, or null for an attribute. */
	public Classifier getTo() {
		return type instanceof Classifier ? (Classifier) type : null;
	}

	public RelationType getRelationType() {
		return relationType;
	}

	public void setRelationType(RelationType relationType) {
		this.relationType = relationType;
		changed();
	}

	public boolean isAttributeType() {
		return type == null || type.isAttributeType();
	}

	public boolean isAggregate() {
		return relationType == RelationType.Aggregate || relationType == RelationType.Composite;
	}

	public boolean isSingle() {
		return multiplicity == null || !multiplicity.contains("*");
	}

	public boolean canIterate() {
		return !isSingle();
	}

	public String getGetMethodName() {
		String name = getNameStatic();
		return ("boolean".equals(getTypeName()) ? "is" : "get") + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
