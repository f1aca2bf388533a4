package com.galberio.core;

/**
 * A reference to an object created in a statement or object diagram; as a value it is the object's variable.
 */
public interface ObjectRef extends Value {

	String getName();
}
