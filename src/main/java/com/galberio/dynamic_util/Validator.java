package com.galberio.dynamic_util;

/**
 * Argument checks.
 */
public class Validator {

	/** Throws an IllegalArgumentException naming the parameter when the value is null. */
	public static void checkNotNull(Object value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " must not be null");
		}
	}
}
