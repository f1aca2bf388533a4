package com.galberio.jdbc;

/**
 * Thrown when the driver class named in the JDBC connection properties cannot be loaded.
 */
public class JDBCDriverNotFoundException extends Exception {

	public JDBCDriverNotFoundException(String driverClass, Throwable cause) {
		super("JDBC driver not found: " + driverClass, cause);
	}
}
