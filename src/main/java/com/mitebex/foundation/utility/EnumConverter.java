package com.mitebex.foundation.utility;

/**
 * An enum whose constants each have a stable numeric code.
 *
 * @param <E> the enum type
 */
public interface EnumConverter<E extends Enum<E> & EnumConverter<E>> {

	/**
	 * @return the numeric code of this constant
	 */
	short convert();
}
