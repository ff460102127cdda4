/*
 * Base64Utils must turn UTF-8 text into Base64 and back. encode writes one unbroken line, and
 * encodeSafe must break its output with CRLF, with the first break after 76 characters, while
 * decode still reads it.
 */
package org.lansafen.mcpay.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/** Base64Utils over UTF-8, with and without line breaks. */
class Base64UtilsTest {
	@Test
	void encodeAndDecode() throws Exception {
		assertEquals("5Lit5paH", Base64Utils.encode("中文"));
		assertEquals("中文", Base64Utils.decode("5Lit5paH"));
		// 120 Chinese characters make 360 UTF-8 bytes, hence 480 Base64 characters, which is
		// enough for several 76-character lines.
		String text = String.join("", Collections.nCopies(30, "商店充值"));
		String safe = Base64Utils.encodeSafe(text);
		assertFalse(Base64Utils.encode(text).contains("\n"));
		assertEquals(76, safe.indexOf("\r\n"));
		assertEquals(Base64Utils.encode(text), safe.replace("\r\n", ""));
		assertEquals(text, Base64Utils.decode(safe));
	}
}
