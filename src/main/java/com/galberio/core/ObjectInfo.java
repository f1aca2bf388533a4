package com.galberio.core;

/**
 * The description of an object in an object diagram: its class and its field values.
 */
public interface ObjectInfo {

	TypeRef getType();

	Value getValue(String variableName);
}
