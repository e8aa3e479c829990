/*
 * Holds the state shared through the job cycle: a pool of Jedis connections, one separate lazily
 * created connection for events, the Lua script, the serializer, job handlers and state-change
 * listeners. open builds the pool and shard info from a RedisConfig and must run before
 * borrowJedis, getEventJedis or close. Borrowed connections go back through returnJedis, or
 * through returnBrokenJedis after a connection error. The watchdog reference comes from open and
 * is null when the one-argument overload is used.
 */
package com.quabelor.qless;

import com.quabelor.qless.job.JobHandler;
import com.quabelor.qless.job.JobStateChangeListener;
import com.quabelor.qless.lua.LuaPlugin;
import com.quabelor.qless.lua.LuaScript;
import com.quabelor.qless.serializer.DefaultQlessXmlSerializer;
import com.quabelor.qless.serializer.QlessSerializer;
import com.quabelor.qless.util.JsonUtility;
import com.quabelor.qless.util.Utility;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;

/**
 * Context object used throughout the job cycle.
 * 
 */
public class Context {
	private static final String DEFAULT_LUA_SCRIPT_NAME = "qless";

	// Connection related
	private JedisPool jedisPool;
	private Jedis eventJedis;

	private JsonUtility jsonUtility;
	private JedisShardInfo info;

	private final LuaScript luaScript;

	/**
	 * Copy-on-write lists let handlers and listeners be added or removed while other threads
	 * iterate them without a ConcurrentModificationException.
	 */
	private final List<JobHandler> jobHandlers = new CopyOnWriteArrayList<JobHandler>();
	private final QlessSerializer<Object> serializer;
	private final List<JobStateChangeListener> jobStateChangeListeners = new CopyOnWriteArrayList<JobStateChangeListener>();

	private ConnectionWatchDog connectionWatchDog;

	/*
	 * Default constructor
	 */
	public Context() {
		// The script receives this context before open has run.
		luaScript = new LuaScript(this, DEFAULT_LUA_SCRIPT_NAME);
		serializer = new DefaultQlessXmlSerializer();
	}

	/*
	 * Constructor to be used with custom serializers
	 */
	public Context(QlessSerializer<Object> serializer) {
		luaScript = new LuaScript(this, DEFAULT_LUA_SCRIPT_NAME);
		this.serializer = serializer;
	}

	/**
	 * Constructor using a Lua plugin script with the given name.
	 */
	public Context(String scriptName, QlessSerializer<Object> serializer) {
		// Uses a plugin script under the given name instead of the default script name.
		luaScript = new LuaPlugin(this, scriptName);
		this.serializer = serializer;
	}

	/*
	 * Open a new Redis connection using the specified config
	 */
	public void open(RedisConfig config) {
		// Default pool settings and no watchdog, so connection failures are not tracked.
		JedisPoolConfig poolConfig = new JedisPoolConfig();

		open(config, poolConfig, null);
	}

	/*
	 * Open a new Redis connection using the specified config and pool config
	 */
	public void open(RedisConfig config, JedisPoolConfig poolConfig, ConnectionWatchDog connectionWatchDog) {
		this.connectionWatchDog = connectionWatchDog;

		// The pool takes its timeout, password and database from the config.
		jedisPool = new JedisPool(poolConfig, config.getHost(), config.getPort(), config.getTimeout(), config.getPassword(), config.getDatabase());

		// The shard info for the event connection carries host, port and timeout, with no database
		// setting.
		info = new JedisShardInfo(config.getHost(), config.getPort(), config.getTimeout());

		// The password is applied only when it is non-empty.
		if (!Utility.isEmptyString(config.getPassword())) {
			info.setPassword(config.getPassword());
		}

		jsonUtility = new JsonUtility();
	}

	public void close() {
		// The pool is dereferenced directly, so close requires a prior open.
		jedisPool.destroy();

		closeEventJedis();

		// Handlers are cleared, but state-change listeners stay registered.
		jobHandlers.clear();
	}

	public JobHandler addJobHandler(JobHandler handler) {
		if (handler == null)
			throw new RuntimeException("Invalid job handler");

		// Adding the same handler twice keeps a single entry; the argument is returned either way.
		if (!getJobHandlers().contains(handler))
			getJobHandlers().add(handler);

		return handler;
	}

	public JobHandler removeJobHandler(JobHandler handler) {
		if (handler == null)
			throw new RuntimeException("Invalid job handler");

		getJobHandlers().remove(handler);

		return handler;
	}

	public void addJobStateChangeListener(JobStateChangeListener listener) {
		if (listener == null)
			throw new RuntimeException("Invalid job listener");

		// Unlike handlers, listeners are not checked for duplicates.
		getJobStateChangeListeners().add(listener);
	}

	public Jedis borrowJedis() {
		return getJedisPool().getResource();
	}

	public void returnJedis(Jedis jedis) {
		// Release the Jedis resource back to the connection pool
		getJedisPool().returnResource(jedis);
	}

	public void returnBrokenJedis(Jedis jedis) {
		getJedisPool().returnBrokenResource(jedis);
	}

	public Jedis getEventJedis() {
		// One unpooled connection is created on first use and reused until closeEventJedis clears
		// it.
		if (eventJedis == null)
			eventJedis = new Jedis(info);

		return eventJedis;
	}

	public void closeEventJedis() {

		if (eventJedis != null) {

			if (eventJedis.isConnected()) {
				try {
					try {
						// Errors from quit are ignored so that disconnect is still attempted.
						eventJedis.quit();
					} catch (Exception suppress) {
					}

					eventJedis.disconnect();
				} catch (Exception ex) {
				}
			}

			// The field is cleared even if shutdown failed, so the next getEventJedis builds a
			// fresh connection.
			eventJedis = null;
		}
	}

	private JedisPool getJedisPool() {
		return jedisPool;
	}

	public JsonUtility getJsonUtility() {
		return jsonUtility;
	}

	public List<JobHandler> getJobHandlers() {
		return jobHandlers;
	}

	public LuaScript getLuaScript() {
		return luaScript;
	}

	public QlessSerializer<Object> getSerializer() {
		return serializer;
	}

	public List<JobStateChangeListener> getJobStateChangeListeners() {
		return jobStateChangeListeners;
	}

	public ConnectionWatchDog getConnectionWatchDog() {
		return connectionWatchDog;
	}

	public void setConnectionWatchDog(ConnectionWatchDog connectionWatchDog) {
		this.connectionWatchDog = connectionWatchDog;
	}

}
