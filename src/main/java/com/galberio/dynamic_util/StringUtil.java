/*
 * Holds the platform line separator, read once from system properties.
 */
package com.galberio.dynamic_util;

/**
 * String helpers.
 */
public class StringUtil {

	public static final String NEWLINE = System.getProperty("line.separator");
}
