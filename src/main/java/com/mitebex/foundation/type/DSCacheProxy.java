package com.mitebex.foundation.type;

/**
 * A cached stand-in for an object, which hands out the object it stands for.
 */
public interface DSCacheProxy {

	/**
	 * @return the object this proxy stands for, as the given type
	 */
	<T> T getImplementation(Class<T> type);
}
