package com.mitebex.foundation.utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table of the most recently used keys, up to a capacity; the least recently used key leaves the
 * table when a new one comes in beyond the capacity.
 */
public class MRUTable {
	private final Map<Object, Boolean> table;

	public MRUTable(final int capacity) {
		// With access order, every put moves its key to the end, so the eldest is the least
		// recently used.
		this.table = new LinkedHashMap<Object, Boolean>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Boolean> eldest) {
				// Checked after each insert, so the size never exceeds capacity. With capacity 0
				// the new key is removed at once and touch always returns true.
				return size() > capacity;
			}
		};
	}

	/**
	 * Marks the key as used now.
	 *
	 * @return true if the key was not in the table, false if it was used recently
	 */
	public synchronized boolean touch(Object key) {
		return table.put(key, Boolean.TRUE) == null;
	}
}
