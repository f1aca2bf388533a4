package com.galberio.core;

/**
 * A reference to an object created in a statement or object diagram.
 */
public interface ObjectRef {
}
