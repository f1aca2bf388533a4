package com.galberio.core;

/**
 * A type referenced only by its name, such as void.
 */
public class TypeName extends AttributeType {

	public TypeName(String name) {
		super(name);
	}
}
