/*
 * On 1.7.2, the shop title must be cut to 32 characters, and the panes must use one material with
 * a durability value. A click on slot 0 must close and reopen the window. Without titles, payment
 * instructions arrive as chat lines, the QR map is shown again and again, a swap is not refused,
 * and the repeated showing stops after a damage event. A WeChat click must leave no holder-backed
 * window open over the map.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lansafen.mcpay.Listener.PaymentInventoryListener;

/** Version branches on a 1.7.2 server. */
public class Version172Test {
	static Harness h;

	@BeforeAll
	static void start() throws Exception {
		h = new Harness("1.7.2", true, "secret", false);
	}

	@Test
	void shopTitleCutPanesAndReopen() {
		h.run("join Alex");
		int m = h.mark();
		h.run("cmd Alex mcpay open");
		h.await(m, "window opened");
		Inventory top = Bukkit.getPlayerExact("Alex").getOpenInventory().getTopInventory();
		// Only the first 32 characters are kept, unlike 1.13.2, which keeps the whole title.
		assertEquals(Harness.LONG_TITLE.replace("&", "§").substring(0, 32), top.getTitle());
		assertEquals(Material.STAINED_GLASS_PANE, top.getItem(0).getType());
		assertEquals(15, top.getItem(0).getDurability());
		String out = h.run("click Alex 0");
		// The close and the reopen must both appear in the output of this single click.
		assertTrue(out.contains("[Alex] window closed\n[Alex] window opened: "), out);
	}

	@Test
	void buyWithoutTitleResendsMapAndSwapIsFree() throws Exception {
		h.run("join Bea");
		int m = h.mark();
		h.buy("Bea", "5", "ALIPAY");
		String out = h.await(m, "§7丢弃地图即可取消支付");
		// With no titles on this version, the instruction comes as a chat line and no title line
		// may appear at all.
		assertTrue(out.contains("[Bea] §a请使用§e支付宝§a扫描手中地图上的二维码"), out);
		assertFalse(out.contains("[Bea] title:"), out);
		String shown = "[Bea] map " + McPay.main.getTradePlayer().get("Bea").map.getId() + " shown";
		m = h.mark();
		Harness.sleep(1200);
		out = h.since(m);
		// Occurrences are counted by removal. For example, a shown line of 20 characters found 3
		// times shortens the output by 60, which is at least 2 × 20, so at least two showings
		// happened in the 1.2 s.
		assertTrue(out.length() - out.replace(shown, "").length() >= 2 * shown.length(), out);
		out = h.run("swap Bea");
		// Unlike on 1.10, the swap draws no refusal and the trade stays open.
		assertFalse(out.contains("你正在支付中"), out);
		assertTrue(McPay.main.getTradePlayer().containsKey("Bea"));
		h.run("damage Bea");
		// The 600 ms lets any showing already under way finish; after that, no showing may appear
		// in the next second.
		Harness.sleep(600);
		m = h.mark();
		Harness.sleep(1000);
		assertFalse(h.since(m).contains(shown), h.since(m));
	}

	@Test
	void weixinClickLeavesNoWindowOverQrMap() throws Exception {
		h.run("join Cy");
		int m = h.mark();
		h.run("cmd Cy mcpay buy 1");
		h.await(m, "window opened");
		h.run("click Cy 22");
		// The wait lasts until the trade exists and the name has left payAwait; only then is the
		// top inventory checked for having no holder.
		h.until(() -> McPay.main.getTradePlayer().containsKey("Cy") && !PaymentInventoryListener.payAwait.contains("Cy"));
		assertNull(Bukkit.getPlayerExact("Cy").getOpenInventory().getTopInventory().getHolder());
	}
}
