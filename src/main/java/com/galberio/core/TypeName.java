package com.galberio.core;

/**
 * A type referenced only by its name, such as void.
 */
public class TypeName implements TypeRef {

	private final String name;

	public TypeName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** True: a type known only by name is not a class of the model. */
	public boolean isAttributeType() {
		return true;
	}

	public String toString() {
		return name;
	}
}
