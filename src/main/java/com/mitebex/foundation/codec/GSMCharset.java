package com.mitebex.foundation.codec;

/**
 * The GSM 03.38 7-bit default alphabet and its extension table.
 */
public final class GSMCharset {
	/** The characters of the default alphabet, at their code. */
	static final String BASIC =
			"@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
			+ "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9"
			+ " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
			+ "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
			+ "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";
	/** The characters of the extension table (written after an escape), and their codes. */
	static final String EXTENSION = "\f^{}\\[~]|\u20ac";
	/**
	 * EXTENSION_CODES[i] is the code of EXTENSION.charAt(i), so both must keep the same length and
	 * order.
	 */
	static final byte[] EXTENSION_CODES = {0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65};
	/**
	 * BASIC holds this code too, at index 0x1B, but it only introduces an extension code.
	 */
	static final byte ESCAPE = 0x1B;

	private GSMCharset() {
	}

	/**
	 * @return true if the character has a code in the default alphabet or its extension table
	 */
	public static boolean isGsmEncodable(char c) {
		// && binds tighter than ||: a BASIC character counts unless it is the escape, and any
		// EXTENSION character counts.
		return c != ESCAPE && BASIC.indexOf(c) >= 0 || EXTENSION.indexOf(c) >= 0;
	}
}
