package com.quabelor.qless;

/**
 * Where the Redis server that holds the queues is found: host, port, connection timeout (ms),
 * password (null or empty for none) and database index.
 */
public class RedisConfig {

	private final String host;
	private final int port;
	private final int timeout;
	private final String password;
	private final int database;

	/**
	 * All values are stored as given. Nothing here checks the port range, a positive timeout or
	 * the database index.
	 */
	public RedisConfig(String host, int port, int timeout, String password, int database) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		this.password = password;
		this.database = database;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getPassword() {
		return password;
	}

	public int getDatabase() {
		return database;
	}

}
