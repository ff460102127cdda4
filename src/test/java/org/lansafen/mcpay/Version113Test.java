/*
 * On 1.13.2, the shop window must keep its whole title, and each coloured pane must be its own
 * material. The QR map must be found by its map id. On death it does not drop, while a plain
 * filled map and the restored paper do. Dropping a copy that carries the same id ends the trade
 * and gives the paper back.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Version branches on a 1.13.2 server. */
public class Version113Test {
	static Harness h;

	@BeforeAll
	static void start() throws Exception {
		h = new Harness("1.13.2", true, "secret", false);
	}

	@Test
	void namedPanesAndFullTitle() {
		h.run("join Dan");
		int m = h.mark();
		h.run("cmd Dan mcpay open");
		h.await(m, "window opened");
		Inventory top = Bukkit.getPlayerExact("Dan").getOpenInventory().getTopInventory();
		// The whole title is kept here, while the 1.7.2 and 1.8.8 tests expect only its first 32
		// characters.
		assertEquals(Harness.LONG_TITLE.replace("&", "§"), top.getTitle());
		// Here the colour is the material itself, where 1.7.2 uses a single pane material with a
		// durability value.
		assertEquals(Material.BLACK_STAINED_GLASS_PANE, top.getItem(0).getType());
		assertEquals(Material.RED_STAINED_GLASS_PANE, top.getItem(8).getType());
		m = h.mark();
		h.run("cmd Dan mcpay buy 5");
		h.await(m, "window opened");
		top = Bukkit.getPlayerExact("Dan").getOpenInventory().getTopInventory();
		assertEquals(Material.LIGHT_BLUE_STAINED_GLASS_PANE, top.getItem(20).getType());
		assertEquals(Material.LIME_STAINED_GLASS_PANE, top.getItem(22).getType());
		assertEquals(Material.RED_STAINED_GLASS_PANE, top.getItem(24).getType());
	}

	@Test
	void qrMapFoundByMapIdOnDeathAndDrop() throws Exception {
		h.run("join Eve");
		// The plain map in slot 1 has no QR map id and must still drop on death. The paper in slot
		// 4 is the item the QR map takes the place of during the purchase.
		h.run("give Eve 1 FILLED_MAP");
		h.run("give Eve 4 PAPER");
		h.buy("Eve", "5", "ALIPAY");
		String qr = "FILLED_MAP x1 durability 0 map " + McPay.main.getTradePlayer().get("Eve").map.getId() + " ";
		assertTrue(Bukkit.getPlayerExact("Eve").getInventory().getItem(4).toString().startsWith(qr));
		String out = h.run("die Eve");
		assertTrue(out.contains("dropped FILLED_MAP x1 durability 0 at"), out);
		assertTrue(out.contains("dropped PAPER"), out);
		// Only the plain map and the restored paper drop; the QR map with the trade's id does not.
		assertFalse(out.contains(qr), out);

		h.run("join Fay");
		h.run("give Fay 4 PAPER");
		h.buy("Fay", "6", "ALIPAY");
		// A new filled map given the QR map's id counts as the same map, so the match rests on the
		// id alone and not on the item.
		ItemStack copy = new ItemStack(Material.FILLED_MAP);
		MapMeta meta = (MapMeta) copy.getItemMeta();
		meta.setMapId(McPay.main.getTradePlayer().get("Fay").map.getId());
		copy.setItemMeta(meta);
		Inventory inv = Bukkit.getPlayerExact("Fay").getInventory();
		// The item is set on the main thread through callSync, as Console.run does for its lines.
		Bukkit.getScheduler().callSync(() -> inv.setItem(7, copy));
		h.run("drop Fay");
		h.until(() -> !McPay.main.getTradePlayer().containsKey("Fay"));
		assertEquals(Material.PAPER, inv.getItem(4).getType());
		assertNull(inv.getItem(7));
	}
}
