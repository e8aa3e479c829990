package com.mitebex.foundation.type;

/**
 * Priority of an event or message.
 */
public enum Priority {
	/**
	 * Declared in rising order, so ordinal and compareTo rank by priority.
	 */
	LOW,
	MEDIUM,
	HIGH
}
