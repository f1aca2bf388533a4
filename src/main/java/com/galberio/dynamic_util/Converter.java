package com.galberio.dynamic_util;

/**
 * Maps an object to its display text.
 */
public interface Converter<T> {

	String convert(T object);
}
