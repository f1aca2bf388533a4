/*
 * Models one attribute or association end, keeping its type, stereotype, multiplicity, relation
 * kind and inverse in DynamicObject fields owned by this element. Derived values that read them
 * through the getters re-evaluate when a setter changes them. The association name is a plain
 * field, so reading it registers no dependency. Each setter stores the new value and then calls
 * changed(). setInverse keeps both ends of an association pointing at each other.
 */
package com.galberio.core;

import com.galberio.dynamic.DynamicObject;

/**
 * A designed attribute or association end.
 */
public class VariableData extends MemberData implements Variable {

	private final DynamicObject<TypeRef> type = new DynamicObject<TypeRef>(this, "type");
	private final DynamicObject<VariableStereotype> stereotype = new DynamicObject<VariableStereotype>(this, "stereotype");
	private final DynamicObject<String> multiplicity = new DynamicObject<String>(this, "multiplicity");
	private String associationName;
	private final DynamicObject<RelationType> relationType = new DynamicObject<RelationType>(this, "relationType");
	private final DynamicObject<VariableData> inverse = new DynamicObject<VariableData>(this, "inverse");

	public VariableData(String name, TypeRef type, String multiplicity) {
		super(name);
		this.type.set(type);
		this.multiplicity.set(multiplicity);
		// A new variable starts as a plain association; callers change the kind with
		// setRelationType.
		relationType.set(RelationType.Association);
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
		return type.get();
	}

	public void setType(TypeRef type) {
		this.type.set(type);
		changed();
	}

	public String getTypeName() {
		return getType() != null ? getType().getName() : "";
	}

	/** The other end, while it exists. */
	public VariableData getInverse() {
		VariableData end = inverse.get();
		// An end whose element no longer exists reads as null, so a deleted other end is not
		// reported.
		return end != null && end.exists() ? end : null;
	}

	/** Links both ends; null unlinks. */
	public void setInverse(VariableData end) {
		// getStatic reads the old end without making a running derived value depend on it.
		VariableData old = inverse.getStatic();
		// The old end is unlinked only if it still points back here. With A and B linked,
		// A.setInverse(C) clears B's inverse, then sets A's inverse to C and C's inverse to A.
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
		return multiplicity.get();
	}

	public void setMultiplicity(String multiplicity) {
		this.multiplicity.set(multiplicity);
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
		return stereotype.get();
	}

	/** Null means no stereotype. */
	public void setStereotype(VariableStereotype stereotype) {
		this.stereotype.set(stereotype);
		changed();
	}

	/** The owning class. */
	public Classifier getFrom() {
		return getClassifier();
	}

	/** The class the end points to, or null for an attribute. */
	public Classifier getTo() {
		return getType() instanceof Classifier ? (Classifier) getType() : null;
	}

	public RelationType getRelationType() {
		return relationType.get();
	}

	public void setRelationType(RelationType relationType) {
		this.relationType.set(relationType);
		changed();
	}

	public boolean isAttributeType() {
		// A variable with no type counts as an attribute.
		return getType() == null || getType().isAttributeType();
	}

	public boolean isAggregate() {
		return getRelationType() == RelationType.Aggregate || getRelationType() == RelationType.Composite;
	}

	public boolean isSingle() {
		// For example, null, "1" or "0..1" give true, while "*" or "1..*" give false.
		return getMultiplicity() == null || !getMultiplicity().contains("*");
	}

	public boolean canIterate() {
		return !isSingle();
	}

	public String getGetMethodName() {
		String name = getNameStatic();
		// Requires a non-empty name: a boolean "active" gives "isActive", and any other type gives
		// "getActive".
		return ("boolean".equals(getTypeName()) ? "is" : "get") + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
