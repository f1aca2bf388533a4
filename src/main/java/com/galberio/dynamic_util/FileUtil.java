package com.galberio.dynamic_util;

import java.util.Properties;

/**
 * File and resource helpers.
 */
public class FileUtil {

	/** Loads a properties resource found next to the given class; failures are unchecked. */
	public static Properties loadProperties(Class<?> anchor, String resourceName) {
		throw new UnsupportedOperationException();
	}
}
