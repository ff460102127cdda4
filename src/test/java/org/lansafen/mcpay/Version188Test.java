/*
 * On 1.8.8, the shop title must be cut to 32 characters. Alipay and refusal titles must print with
 * no bracketed triple of numbers. A hand swap must not be refused while the payment is open.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Version branches on a 1.8.8 server. */
public class Version188Test {
	static Harness h;

	@BeforeAll
	static void start() throws Exception {
		h = new Harness("1.8.8", true, "secret", false);
	}

	@Test
	void twoArgumentTitlesFreeSwapAndCutTitle() throws Exception {
		h.run("join Cal");
		int m = h.mark();
		h.run("cmd Cal mcpay open");
		h.await(m, "window opened");
		assertEquals(Harness.LONG_TITLE.replace("&", "§").substring(0, 32), Bukkit.getPlayerExact("Cal").getOpenInventory().getTopInventory().getTitle());
		m = h.mark();
		h.buy("Cal", "5", "ALIPAY");
		h.await(m, "§7丢弃地图即可取消支付");
		h.run("interact Cal");
		String out = h.since(m);
		assertTrue(out.contains("[Cal] title: §a请使用支付宝扫码支付 | "), out);
		assertTrue(out.contains("[Cal] title: §c请先完成支付 | "), out);
		// No text such as (1/2/3) may appear anywhere in the output since the purchase.
		assertFalse(Pattern.compile("\\(\\d+/\\d+/\\d+\\)").matcher(out).find(), out);
		out = h.run("swap Cal");
		assertFalse(out.contains("你正在支付中"), out);
		h.run("damage Cal");
	}
}
