package com.galberio.jdbcimporter;

import com.galberio.jdbc.JDBCDriverNotFoundException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Opens and closes JDBC connections; looked up through NamedObjects so that tests can substitute it.
 */
public interface JDBCConnectionManager {

	Connection createConnection(JDBCConnectionProperties conn) throws SQLException, JDBCDriverNotFoundException;

	void closeConnection(Connection c) throws SQLException;
}
