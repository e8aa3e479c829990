package com.mitebex.foundation.attribute;

/**
 * An object that can tell whether its state is valid.
 */
public interface Validatable {

	boolean isValid();
}
