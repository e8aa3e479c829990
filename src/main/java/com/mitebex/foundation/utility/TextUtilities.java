package com.mitebex.foundation.utility;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Text helpers.
 */
public final class TextUtilities {

	private TextUtilities() {
	}

	/**
	 * @return all the text the reader still holds
	 */
	public static String read(BufferedReader in) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		int count;
		// Reads to end of stream and leaves the reader open for the caller.
		while ((count = in.read(buffer)) != -1) {
			text.append(buffer, 0, count);
		}
		return text.toString();
	}
}
