package com.mitebex.apex.component.hub;

import java.util.regex.Pattern;

/** Turns text into patterns that match it literally. */
public class RegexEscapeUtil {

	/** @return a pattern matching the delimiter as plain text, whatever regex characters it holds */
	public Pattern escapeDelimiter(String delimiter) {
		// The delimiter is matched literally, so "|" or "." splits on that character only. A null
		// delimiter throws.
		return Pattern.compile(Pattern.quote(delimiter));
	}
}
