package com.mitebex.foundation.utility;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.io.File;

/**
 * Argument checks: each throws an unchecked exception when its argument does not qualify.
 */
public final class Validator {

	private Validator() {
	}

	/**
	 * Throws FoundationNullArgumentException, which the other checks also use for null.
	 */
	public static void nonnull(Object value) {
		if (value == null) {
			throw new FoundationNullArgumentException("Argument is null.");
		}
	}

	public static void nonempty(String value) {
		// Null fails here as a null argument; a string of spaces passes.
		nonnull(value);
		if (value.isEmpty()) {
			throw new FoundationInvalidArgumentException("Argument is empty.");
		}
	}

	/** The path must name an existing file. */
	public static void filePath(File path) {
		nonnull(path);
		// isFile is false both for a missing path and for a directory.
		if (!path.isFile()) {
			throw new FoundationInvalidArgumentException("Not a file: " + path);
		}
	}

	/** The path must name an existing directory. */
	public static void dirPath(File path) {
		nonnull(path);
		if (!path.isDirectory()) {
			throw new FoundationInvalidArgumentException("Not a directory: " + path);
		}
	}

	/** The path must not name a directory. */
	public static void notDirPath(File path) {
		nonnull(path);
		// A path that does not exist passes; only an existing directory is refused.
		if (path.isDirectory()) {
			throw new FoundationInvalidArgumentException("Is a directory: " + path);
		}
	}
}
