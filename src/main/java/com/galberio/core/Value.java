package com.galberio.core;

/**
 * The value of an attribute or link slot of a designed object.
 */
public interface Value {
}
