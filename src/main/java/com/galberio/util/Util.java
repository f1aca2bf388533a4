package com.galberio.util;

/**
 * General helpers.
 */
public class Util {

	/** Null-safe equals. */
	public static boolean equalObjects(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}
}
