package com.galberio.core;

/**
 * A value (attribute) type such as a Java or SQL primitive, as opposed to a class of the model.
 */
public class AttributeType implements TypeRef {

	private final String name;

	public AttributeType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isAttributeType() {
		return true;
	}

	public String toString() {
		return name;
	}
}
