package com.mitebex.foundation.codec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.CharacterCodingException;

/**
 * Encodes text in the GSM 03.38 7-bit default alphabet, one septet per byte (unpacked); an
 * extension character takes the escape byte and its code.
 */
public final class GSMCodec {

	private GSMCodec() {
	}

	/**
	 * @throws CharacterCodingException if the text holds a character the alphabet lacks
	 */
	public static byte[] encode(String text) throws CharacterCodingException {
		// Sized for one byte per character; each extension character takes two, and the buffer
		// grows.
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Extension characters are checked first because they need the escape byte before
			// their code.
			int extension = GSMCharset.EXTENSION.indexOf(c);
			if (extension >= 0) {
				out.write(GSMCharset.ESCAPE);
				out.write(GSMCharset.EXTENSION_CODES[extension]);
			} else if (GSMCharset.isGsmEncodable(c)) {
				// A code is the character's index in BASIC, for example 'A' at index 65 gives
				// 0x41.
				out.write(GSMCharset.BASIC.indexOf(c));
			} else {
				// Encoding stops at the first character without a code, and the exception carries
				// no message.
				throw new CharacterCodingException();
			}
		}
		// The length is the text length plus one per extension character, so "a€" gives 3 bytes.
		return out.toByteArray();
	}

	/**
	 * @return the plain character that stands for a common typographic one (curly quotes, dashes,
	 *         non-breaking space), or the character itself
	 */
	public static char convertCommonCharacter(char c) {
		// Every character returned for a listed case is in BASIC, so the result can pass encode.
		switch (c) {
			case '\u2018':
			case '\u2019':
			case '\u201a':
			case '\u2032':
				return '\'';
			case '\u201c':
			case '\u201d':
			case '\u201e':
			case '\u2033':
				return '"';
			case '\u2010':
			case '\u2011':
			case '\u2012':
			case '\u2013':
			case '\u2014':
			case '\u2212':
				return '-';
			case '\u00a0':
			case '\u2007':
			case '\u202f':
				return ' ';
			default:
				return c;
		}
	}
}
