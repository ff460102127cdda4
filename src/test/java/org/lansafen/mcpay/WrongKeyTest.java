/*
 * Started with a wrong key, the plugin must log the merchant check failure with the sid-or-key
 * error that PayService answers, and no success line before it.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The merchant check with a wrong key. */
class WrongKeyTest {
	static Harness h;

	@BeforeAll
	static void start() throws Exception {
		h = new Harness("1.12.2", true, "wrong", false);
	}

	@Test
	void enable() {
		assertFalse(h.await(0, "商户信息验证失败 ======\n[INFO] > 商户sid或key错误\n").contains("验证成功"));
	}
}
