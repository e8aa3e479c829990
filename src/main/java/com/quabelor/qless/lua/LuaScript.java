package com.quabelor.qless.lua;

import com.quabelor.qless.Context;
import com.quabelor.qless.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

/**
 * A lua script.
 *
 */
public class LuaScript {

	/**
	 * The logger.
	 */
	private static Logger logger = LoggerFactory.getLogger(LuaScript.class);

	/**
	 * Cached hash of the loaded script; null until the first call loads it.
	 */
	private String sha;
	private final String name;
	private final Context context;

	/**
	 * Create a new instance of LuaScript.
	 *
	 * @param context
	 * @param name
	 */
	public LuaScript(Context context, String name) {
		this.name = name;
		this.context = context;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Invoke the script.
	 *
	 * @param args the arguments for the script.
	 */
	public Object call(LuaCommand command, String... args) {
		List<String> e = Collections.emptyList();
		List<String> argList = Arrays.asList(args);
		return call(command, e, argList);
	}

	public Object call(LuaCommand command, List<String> args) {
		List<String> e = Collections.emptyList();
		return call(command, e, args);
	}

	public Object call(LuaCommand command, String[] keys, String... args) {
		List<String> keyList = Arrays.asList(keys);
		List<String> argList = Arrays.asList(args);
		return call(command, keyList, argList);
	}

	/**
	 * Invoke the script.
	 *
	 * @param args the arguments for the script.
	 */
	public Object call(LuaCommand command, List<String> keys, List<String> args) {

		// The lock stops concurrent first calls from each loading the script.
		synchronized (this) {
			if (sha == null) {
				reload(true);
			}
		}

		// The script sees its arguments in this order: command name, current time, then the
		// caller's arguments.
		List<String> jargs = new ArrayList<String>(args == null ? 2 : (args.size() + 2));
		jargs.add(command.getCommand());
		jargs.add(Utility.getCurrentTimeString());
		jargs.addAll(args);

		Jedis jedis = null;
		boolean destroyJedis = false;

		// In the following try block, we attempt to run the script twice:
		// If it fails the first time, we reload the script and attempt once more.
		// The server may have been restarted.
		try {
			jedis = getContext().borrowJedis();
			Object result = jedis.evalsha(sha, keys, jargs);
			if (logger.isDebugEnabled()) {
				logger.debug("Run evalsha {}, result{}.", getName(), result == null ? "null" : result.toString());
			}
			return result;
		} catch (JedisConnectionException ex) {
			logger.error("Fail to run evalsha. Exception: {}.", ex.getMessage());
			destroyJedis = true;
			throw new RuntimeException(ex);
		} catch (Exception ex) {
			logger.warn("Fail to run evalsha. Exception: {}. Reload the script.", ex.getMessage());
		} finally {
			if (jedis != null) {
				if (destroyJedis) {
					getContext().returnBrokenJedis(jedis);
				} else {
					getContext().returnJedis(jedis);
				}
			}
		}

		// The first time has failed
		boolean hasError;
		// Any other failure, such as an unknown hash after a server restart, reloads the script
		// once and tries again.
		synchronized (this) {
			reload(false);
			hasError = false;
		}

		// The first connection has already been returned to the pool
		jedis = null;
		// Second and last attempt; if it fails, the connection is returned as broken and the error
		// is rethrown.
		try {
			jedis = getContext().borrowJedis();
			Object result = jedis.evalsha(sha, keys, jargs);
			logger.debug("Run evalsha {}, result{}.", getName(), result == null ? "null" : result.toString());
			return result;
		} catch (Exception ex) {
			// ex could be ConnectException if there is a problem reconnecting
			// or because pipeline, transaction, pub/sub and blocking
			// connection may leave connection dirty, for now, we will destroy
			// this jedis object after return.
			hasError = true;
			throw new RuntimeException(ex);
		} finally {
			if (jedis != null) {
				if (hasError) {
					getContext().returnBrokenJedis(jedis);
				} else {
					getContext().returnJedis(jedis);
				}
			}
		}
	}

	/**
	 * Reset the script's Sha.
	 */
	public void reload(boolean initialLoad) {
		final String script = loadScript();
		Jedis jedis = null;
		boolean hasError = false;
		// For an initial load, nothing is done if another thread has already set the hash.
		if (initialLoad && sha != null) {
			return;
		}
		try {
			jedis = getContext().borrowJedis();
			sha = jedis.scriptLoad(script);
			logger.debug("Script {} loaded: Content {}", getName(), script);
		} catch (Exception ex) {
			hasError = true;
			throw new RuntimeException(ex);
		} finally {
			if (jedis != null) {
				if (hasError) {
					getContext().returnBrokenJedis(jedis);
				} else {
					getContext().returnJedis(jedis);
				}
			}
		}
	}

	/**
	 * Load the content of lua script from its file.
	 *
	 * @return the content of lua script in string.
	 */
	protected String loadScript() {
		final StringBuffer sb = new StringBuffer();
		final BufferedReader in = new BufferedReader(new InputStreamReader(
			this.getClass().getResourceAsStream("/qless-core/" + getName() + ".lua")));
		String line = null;
		try {
			while ((line = in.readLine()) != null) {
				// Lines starting with "--" are Lua comments and are removed before loading.
				if (line.trim().startsWith("--")) {
					continue;
				}
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			closeReader(in);
		}
		return sb.toString();
	}

	/**
	 * Close the reader gently.
	 *
	 * @param in the in
	 */
	protected void closeReader(BufferedReader in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ex) {
				logger.warn("Fail to close file. Exception: {}. Reload the script.", ex.getMessage());
			}
		}
	}
        
        /**
         * 
         * @return context
         */
        private Context getContext() {
            return context;
        }

}
