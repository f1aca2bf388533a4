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

	public boolean isAttributeType() {
		throw new UnsupportedOperationException();
	}

	public String toString() {
		return name;
	}
}
