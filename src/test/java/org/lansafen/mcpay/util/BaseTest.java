/*
 * compareVersion must compare versions part by part, cutStr must keep at most the given length,
 * and isNumber must reject letters and the empty string.
 */
package org.lansafen.mcpay.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Base's version compare, title cut and number check. */
class BaseTest {
	@Test
	void compareVersion() {
		assertTrue(Base.compareVersion("1.7.2", "1.7") > 0);
		assertTrue(Base.compareVersion("1.12.2", "1.13") < 0);
		assertTrue(Base.compareVersion("1.9", "1.8.8") > 0);
		assertEquals(0, Base.compareVersion("1.12.2", "1.12.2"));
		// 1.13 equals 1.13.0 either way round, so a missing part counts as zero; that is why 1.7.2
		// beats 1.7, as 2 is above zero.
		assertEquals(0, Base.compareVersion("1.13", "1.13.0"));
		assertEquals(0, Base.compareVersion("1.13.0", "1.13"));
	}

	@Test
	void cutStrAndIsNumber() {
		assertEquals("abc", Base.cutStr("abcd", 3));
		assertEquals("abc", Base.cutStr("abc", 3));
		assertTrue(Base.isNumber("12"));
		assertFalse(Base.isNumber("12a"));
		assertFalse(Base.isNumber(""));
	}
}
