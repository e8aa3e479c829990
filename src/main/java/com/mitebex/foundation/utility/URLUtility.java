package com.mitebex.foundation.utility;

import org.springframework.web.util.UriUtils;

/**
 * URL helpers.
 */
public final class URLUtility {

	private URLUtility() {
	}

	/**
	 * @return the URL or path with each character that a URL path may not hold percent-encoded in
	 *         UTF-8
	 */
	public static String encodePath(String path) {
		return encodePath(path, "UTF-8");
	}

	/**
	 * @return the URL or path with each character that a URL path may not hold percent-encoded in
	 *         the given encoding
	 */
	public static String encodePath(String path, String encoding) {
		// Slashes are kept, so path segments survive, while characters such as ? are encoded.
		return UriUtils.encodePath(path, encoding);
	}
}
