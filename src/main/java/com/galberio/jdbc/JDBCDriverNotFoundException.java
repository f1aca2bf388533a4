package com.galberio.jdbc;

/**
 * Thrown when the driver class named in the JDBC connection properties cannot be loaded.
 */
public class JDBCDriverNotFoundException extends Exception {
}
