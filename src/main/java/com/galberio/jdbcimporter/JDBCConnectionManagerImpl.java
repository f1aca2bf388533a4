package com.galberio.jdbcimporter;

import com.galberio.jdbc.JDBCDriverNotFoundException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The default connection manager. The driver class is loaded by this class's loader (in Eclipse
 * the plug-in, which imports the drivers' packages; in the separate VM the project's classpath)
 * and asked directly, since DriverManager refuses drivers its caller's loader cannot see.
 */
public class JDBCConnectionManagerImpl implements JDBCConnectionManager {

	@Override
	public Connection createConnection(JDBCConnectionProperties conn) throws SQLException, JDBCDriverNotFoundException {
		Properties options = conn.getOptions();
		String driverClass = options.getProperty("driver");
		Driver driver;
		try {
			driver = (Driver) Class.forName(driverClass).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError | ClassCastException | NullPointerException e) {
			throw new JDBCDriverNotFoundException(driverClass, e);
		}
		Properties info = new Properties();
		for (String key : new String[] { "user", "password" }) {
			if (options.getProperty(key) != null)
				info.setProperty(key, options.getProperty(key));
		}
		String url = options.getProperty("url");
		Connection c = driver.connect(url, info);
		if (c == null)
			throw new SQLException("The driver " + driverClass + " does not accept the URL " + url);
		return c;
	}

	@Override
	public void closeConnection(Connection c) throws SQLException {
		c.close();
	}
}
