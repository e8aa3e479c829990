/*
 * Checks GSMCodec encoding, its mapping of typographic quotes, and refusal of characters outside
 * the GSM set.
 */
package com.mitebex.foundation.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.CharacterCodingException;

import org.junit.jupiter.api.Test;

class GSMCodecTest {

	@Test
	void encodesBasicAndExtensionCharactersAndRefusesOthers() throws Exception {
		// Seven characters give nine bytes: the euro sign and the brace are each expected as 0x1B
		// followed by a second byte.
		assertArrayEquals(new byte[] {0x41, 0x00, 0x24, 0x02, 0x1B, 0x65, 0x1B, 0x28, 0x7F}, GSMCodec.encode("A@\u00a4$\u20ac{\u00e0"));
		assertEquals('"', GSMCodec.convertCommonCharacter('\u201c'));
		assertFalse(GSMCharset.isGsmEncodable('\u4e2d'));
		assertThrows(CharacterCodingException.class, () -> GSMCodec.encode("\u4e2d"));
	}
}
