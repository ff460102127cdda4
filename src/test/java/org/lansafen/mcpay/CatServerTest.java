/*
 * Tests the plug-in on a server started with the catserver flag. It checks the compatibility
 * notice printed at enable and the rule that only one player can pay at a time. It also checks
 * that two trades whose countdown reaches 0 together both expire, each returning the item it
 * replaced.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lansafen.mcpay.TradeTest.p;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A server that gives every map id 0: the enable check, one payer at a time and the payment countdown. */
public class CatServerTest {
	static Harness h;

	@BeforeAll
	static void start() throws Exception {
		// The last argument turns on the catserver mode of the test server.
		h = new Harness("1.12.2", true, "secret", true);
	}

	@Test
	void onePayerAtATimeAndTimeout() throws Exception {
		// Reads everything printed since the harness started, which includes the enable output.
		assertTrue(h.since(0).contains("[INFO] > CatServer 出现bug，已兼容\n"));
		Map<String, GuiTrade> trades = McPay.main.getTradePlayer();
		h.run("join T1");
		h.run("join T2");
		h.run("give T1 4 ANVIL");
		h.run("give T2 4 PAPER");
		h.buy("T1", "1", "ALIPAY");
		// T1 already holds a trade from the line above, so this request is refused with the web
		// shop address for merchant 10001 and no trade is stored for T2.
		String out = h.run("cmd T2 mcpay buy 1 ALIPAY");
		assertTrue(out.contains("[T2] §c同一时间只能有一个玩家进行支付，请等待\n[T2] §c或者您也可以前往网页商店 >>> www.shop-portal.example/pay/10001 进行购买！\n"), out);
		assertFalse(trades.containsKey("T2"));
		// Shows that T1's countdown has started to fall before it is forced to 0.
		h.until(() -> trades.get("T1").time < 60);
		int m = h.mark();
		Bukkit.getScheduler().callSync(() -> {
			// Gives T2 a trade that remembers its PAPER in slot 4 and puts a plain MAP there.
			// Setting both times to 0 in the same task makes both trades expire in one countdown
			// pass.
			trades.put("T2", new GuiTrade(p("T2").getInventory().getItem(4), Bukkit.createMap(p("T2").getWorld()), "0", p("T2").getLocation()));
			p("T2").getInventory().setItem(4, new ItemStack(Material.MAP));
			trades.get("T1").time = 0;
			trades.get("T2").time = 0;
		});
		h.await(m, "§c给你的支付时间已经过了！");
		Bukkit.getScheduler().callSync(() -> {
		});
		out = h.since(m);
		assertTrue(out.contains("[T1] §c给你的支付时间已经过了！") && out.contains("[T2] §c给你的支付时间已经过了！"), out);
		// Both expired trades are removed, and slot 4 is restored to ANVIL for T1 and PAPER for
		// T2.
		assertTrue(trades.isEmpty());
		assertEquals(Material.ANVIL, p("T1").getInventory().getItem(4).getType());
		assertEquals(Material.PAPER, p("T2").getInventory().getItem(4).getType());
	}
}
