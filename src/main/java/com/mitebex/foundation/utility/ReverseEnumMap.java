package com.mitebex.foundation.utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the constant of an {@link EnumConverter} enum by its numeric code.
 *
 * @param <V> the enum type
 */
public class ReverseEnumMap<V extends Enum<V> & EnumConverter<V>> {
	private final Map<Short, V> map = new HashMap<>();

	public ReverseEnumMap(Class<V> enumType) {
		for (V constant : enumType.getEnumConstants()) {
			// Codes must be unique. A duplicate code keeps the constant declared later.
			map.put(constant.convert(), constant);
		}
	}

	/**
	 * @return the constant with the code, or null
	 */
	public V get(short code) {
		return map.get(code);
	}
}
