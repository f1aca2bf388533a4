package com.galberio.dynamic_util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * File and resource helpers.
 */
public class FileUtil {

	/** Loads a properties resource found next to the given class; failures are unchecked. */
	public static Properties loadProperties(Class<?> anchor, String resourceName) {
		Properties properties = new Properties();
		try (InputStream in = anchor.getResourceAsStream(resourceName)) {
			if (in == null) {
				throw new IOException("No resource " + resourceName + " next to " + anchor.getName());
			}
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}
}
