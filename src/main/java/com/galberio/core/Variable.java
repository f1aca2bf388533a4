package com.galberio.core;

/**
 * An attribute, or one end of an association, of a classifier.
 */
public interface Variable extends MemberInfo {

	/**
	 * The kind of a relation; dependencies are metadata, not navigable links.
	 */
	enum RelationType {
		Association, Aggregate, Composite, Dependency, InverseDependency;

		public boolean isMetaData() {
			return this == Dependency || this == InverseDependency;
		}
	}

	boolean isAttributeType();

	String getTypeName();

	boolean isAggregate();

	Stereotype getStereotype();

	RelationType getRelationType();

	Tag[] getTags();

	TypeRef getType();

	/** The other end of a bidirectional association. */
	Variable getInverse();

	/** True when the multiplicity is at most one. */
	boolean isSingle();

	boolean canIterate();

	String getGetMethodName();
}
