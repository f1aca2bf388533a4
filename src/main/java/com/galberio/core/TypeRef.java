package com.galberio.core;

/**
 * A reference to the type of a variable or operation: a classifier of the model, or a plain or attribute type.
 */
public interface TypeRef {

	String getName();

	boolean isAttributeType();
}
