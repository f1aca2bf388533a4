package com.galberio.dynamic;

/**
 * A getter for a possibly dynamic property.
 */
public interface GetProperty<T> {

	T get();
}
