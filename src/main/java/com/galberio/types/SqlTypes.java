package com.galberio.types;

import java.sql.JDBCType;

/**
 * Maps JDBC type codes (java.sql.Types) to SQL type names.
 */
public class SqlTypes {

	/** The name of the java.sql.Types code; an unknown code is an IllegalArgumentException. */
	public static String sqlType(int jdbcType) {
		return JDBCType.valueOf(jdbcType).getName();
	}
}
