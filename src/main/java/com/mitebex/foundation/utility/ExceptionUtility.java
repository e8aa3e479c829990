package com.mitebex.foundation.utility;

import java.io.Closeable;
import java.io.IOException;

/**
 * Exception helpers.
 */
public final class ExceptionUtility {

	private ExceptionUtility() {
	}

	/**
	 * @return the class name and message of the innermost cause of the throwable
	 */
	public static String getDescriptiveRoot(Throwable throwable) {
		Throwable root = throwable;
		// Stops where the cause is missing or is the throwable itself.
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		// A null message appears as "null".
		return root.getClass().getName() + ": " + root.getMessage();
	}

	/**
	 * Closes the resource, ignoring a failure to close; null is ignored.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing more can be done with a stream that cannot be closed
			}
		}
	}

	/**
	 * Throws an unchecked exception with the message, caused by the throwable.
	 */
	public static void rethrowAsRuntimeWithMessage(String message, Throwable cause) {
		// Always throws. The method is declared void, so callers still need a return or throw
		// after it.
		throw new RuntimeException(message, cause);
	}
}
