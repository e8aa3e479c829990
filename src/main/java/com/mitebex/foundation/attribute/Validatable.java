package com.mitebex.foundation.attribute;

import java.util.List;

/**
 * An object that can tell whether its state is valid.
 */
public interface Validatable {

	/**
	 * Implementations decide validity; nothing here ties the result to registerRequired.
	 */
	boolean isValid();

	/** The values that must be present for the object to be valid. */
	List<Object> registerRequired();
}
