package com.galberio.core;

/**
 * The description of an object in an object diagram: its class and its field values.
 */
public interface ObjectInfo {

	TypeRef getType();

	/** The value last set to the variable (an attribute value or a linked ObjectRef), or null. */
	Value getValue(String variableName);
}
