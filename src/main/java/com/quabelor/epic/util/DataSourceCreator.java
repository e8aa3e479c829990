package com.quabelor.epic.util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Class to create a data source
 */
public class DataSourceCreator {
	
	/**
	 * Key to the jdbc driver 
	 */
	public static final String DRIVER_CLASS_NAME = "JDBC_DRIVER_CLASS_NAME";
	/**
	 * Key to the jdbc url
	 */
	public static final String URL = "JDBC_URL";
	/**
	 * Key to the jdbc username
	 */
	public static final String USERNAME = "JDBC_USERNAME";
	/**
	 * Key to the jdbc password
	 */
	public static final String PASSWORD = "JDBC_PASSWORD";

	/**
	 * Create a single connection data source with autocommit set to true
	 * 
	 * @param dbConfigFilename
	 *            DB properties file to use
	 * @return Single connection data source
	 * @throws IOException
	 *             if missing or bad configuration
	 * @throws SQLException if getting connection fails for any reason
	 */
	public static SingleConnectionDataSource getDataSource(String dbConfigFilename) throws IOException, SQLException {
		return getDataSource(PropertiesLoader.loadProperties(dbConfigFilename));
	}
	
	/**
	 * Create a single connection data source with autocommit set to true
	 * 
	 * @param props
	 *            Properties to use for db
	 * @return Single connection data source
	 * @throws IOException
	 *             if missing or bad configuration
	 * @throws SQLException if getting connection fails for any reason
	 */
	public static SingleConnectionDataSource getDataSource(Properties props) throws IOException, SQLException {
		String driverClassName = PropertiesLoader.getMandatoryProperty(props, DRIVER_CLASS_NAME);
		try {
			// Loading the class registers the driver with DriverManager, which the data source
			// uses to open connections. A missing class is reported as an IOException, the same as
			// a bad configuration.
			Class.forName(driverClassName);
		} catch (ClassNotFoundException e) {
			throw new IOException("Could not find the JDBC driver class '" + driverClassName + "' in the classpath", e);
		}

		String url = PropertiesLoader.getMandatoryProperty(props, URL);
		String user = PropertiesLoader.getMandatoryProperty(props, USERNAME);
		String pass = PropertiesLoader.getMandatoryProperty(props, PASSWORD);

		// Spring's SingleConnectionDataSource keeps one connection and, with suppressClose set to
		// true, ignores close() from callers, so every user shares it and the data source owns its
		// lifetime.
		SingleConnectionDataSource ds = new SingleConnectionDataSource(url, user, pass, true);
		// Opens the shared connection now, so a wrong URL or bad credentials fail here with an
		// SQLException and not on first use.
		ds.getConnection().setAutoCommit(true);
		return ds;
	}
}
