package com.galberio.jdbcimporter;

import com.galberio.jdbc.JDBCDriverNotFoundException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The default connection manager.
 */
public class JDBCConnectionManagerImpl implements JDBCConnectionManager {

	@Override
	public Connection createConnection(JDBCConnectionProperties conn) throws SQLException, JDBCDriverNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void closeConnection(Connection c) throws SQLException {
		c.close();
	}
}
