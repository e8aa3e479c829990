package com.mitebex.foundation.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one line of comma-separated values into its fields. A field may be enclosed in double
 * quotes, in which case it may hold commas, and a doubled quote stands for one quote.
 */
public class LineTokenizer {
	private final char separator;

	public LineTokenizer() {
		this(',');
	}

	public LineTokenizer(char separator) {
		this.separator = separator;
	}

	/**
	 * @return the fields of the line; an empty line gives one empty field
	 */
	public String[] getTokens(String line) {
		List<String> tokens = new ArrayList<>();
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				// A doubled quote inside quotes gives one quote and skips the second: "a""b" gives
				// a"b.
				if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					token.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					token.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == separator) {
				tokens.add(token.toString());
				token.setLength(0);
			} else {
				token.append(c);
			}
		}
		// The last field is always added: "a," gives two fields, the second empty. An unclosed
		// quote takes the rest of the line.
		tokens.add(token.toString());
		return tokens.toArray(new String[0]);
	}
}
