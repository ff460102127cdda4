/*
 * Tests QR payments on one 1.12.2 server. It covers starting a trade by command or from the
 * payment window and the lock that blocks a paying player's actions. It also covers each way a
 * trade ends, and disable. The helpers check that each trade's map holds the QR image served by
 * the local PayService and that the item it replaced comes back when the trade ends. The disable
 * test stops the server, so it is given the highest order value and runs after the others.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lansafen.mcpay.Listener.PaymentInventoryListener;
import org.lansafen.mcpay.gui.PayInventoryHolder;
import org.lansafen.mcpay.gui.PaymentInventoryHolder;

/** QR trades from the command and the payment window, the trade lock, its ends and disable. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class TradeTest {
	static Harness h;
	static Map<String, GuiTrade> trades;

	@BeforeAll
	static void start() throws Exception {
		h = new Harness("1.12.2", true, "secret", false);
		trades = McPay.main.getTradePlayer();
	}

	/**
	 * Package-visible so CatServerTest can import it.
	 */
	static Player p(String name) {
		return Bukkit.getPlayerExact(name);
	}

	static InventoryHolder top(String name) {
		return p(name).getOpenInventory().getTopInventory().getHolder();
	}

	/**
	 * The title and two chat lines a player in a trade receives when an action is blocked.
	 */
	static String no(String name) {
		return "[" + name + "] title: §c请先完成支付 | §7扫描手中的二维码，或丢弃地图取消支付 (10/40/10)\n[" + name + "] §c你正在支付中，请扫描手中地图上的二维码\n[" + name + "] §c丢弃地图即可取消支付\n";
	}

	/** Waits for the trade and checks its map in slot 4, held, named for the payment and drawn with the served QR image. */
	static GuiTrade qr(String name, String payment) throws Exception {
		h.until(() -> trades.containsKey(name) && !PaymentInventoryListener.payAwait.contains(name));
		GuiTrade t = trades.get(name);
		assertEquals("MAP x1 durability " + t.map.getId() + " name §c使用§a" + payment + "§c，扫码§a二维码§c完成支付！", p(name).getInventory().getItem(4).toString());
		assertEquals(4, p(name).getInventory().getHeldItemSlot());
		// Compares the map image the server saved under maps/ with the QR PNG served for the same
		// order, pixel for pixel over 128 by 128.
		BufferedImage drawn = ImageIO.read(new File(h.folder, "maps/" + t.map.getId() + ".png"));
		BufferedImage served = ImageIO.read(new URL("http://127.0.0.1:" + h.pay.getPort() + "/qr/" + t.order_on + ".png"));
		assertEquals(served.getWidth() + "x" + served.getHeight(), drawn.getWidth() + "x" + drawn.getHeight());
		assertArrayEquals(served.getRGB(0, 0, 128, 128, null, 0, 128), drawn.getRGB(0, 0, 128, 128, null, 0, 128));
		return t;
	}

	/**
	 * The trade is gone and slot 4 holds the given item again.
	 */
	static void back(Player p, Material item) {
		assertFalse(trades.containsKey(p.getName()));
		assertEquals(item, p.getInventory().getItem(4).getType());
	}

	@Test
	void buyWithPayment() throws Exception {
		h.run("join P");
		h.run("join Q");
		h.run("give P 4 ANVIL");
		int m = h.mark();
		h.run("cmd P mcpay buy 1 ALIPAY");
		// The trade remembers the ANVIL that was in slot 4 before the map replaced it.
		assertEquals(Material.ANVIL, qr("P", "支付宝").item.getType());
		String out = h.await(m, "[P] §7丢弃地图即可取消支付");
		assertTrue(out.contains("[P] title: §a请使用支付宝扫码支付 | §e钻石礼包 §f- §c6.00元 (10/70/20)\n"), out);
		assertTrue(out.contains("[P] §a请使用§e支付宝§a扫描手中地图上的二维码\n[P] §a商品: §e钻石礼包 §a价格: §c6.00元\n"), out);
		h.run("mcpay pbuy Q 2 WEIXINPAY");
		qr("Q", "微信");
		assertTrue(h.since(m).contains("[Q] title: §a请使用微信扫码支付 | §eVIP月卡 §f- §c30.00元 (10/70/20)"));
		// Taking damage ends each trade.
		h.run("damage P");
		h.run("damage Q");
		String refused = "§c支付方式只能为ALIPAY（支付宝）、WEIXINPAY（微信）、QQPAY（QQ钱包）";
		assertTrue(h.run("cmd P mcpay buy 1 PAYPAL").contains("[P] " + refused));
		// Payment names must be upper case, so "alipay" is refused like PAYPAL.
		assertTrue(h.run("mcpay pbuy P 1 alipay").contains("[INFO] " + refused));
		assertFalse(trades.containsKey("P") || PaymentInventoryListener.payAwait.contains("P"));

		String[] payments = {"支付宝", "微信", "QQ"};
		for (int i = 0; i < 3; i++) {
			h.run("cmd P mcpay buy 3");
			h.until(() -> top("P") instanceof PaymentInventoryHolder);
			// Slots 20, 22 and 24 choose the i-th payment: 20 + 2 × 1 = 22 picks WeChat.
			h.run("click P " + (20 + 2 * i));
			qr("P", payments[i]);
			h.run("damage P");
		}
		h.run("cmd P mcpay buy 3");
		h.until(() -> top("P") instanceof PaymentInventoryHolder);
		// When the payment window was opened by command, slot 40 closes it.
		assertTrue(h.run("click P 40").contains("[P] window closed\n"));
		assertNull(top("P"));
		h.run("cmd P mcpay open");
		h.until(() -> top("P") instanceof PayInventoryHolder);
		h.run("click P 9");
		h.until(() -> top("P") instanceof PaymentInventoryHolder);
		h.run("click P 40");
		// When the payment window was opened from the shop, slot 40 returns to the shop.
		assertTrue(top("P") instanceof PayInventoryHolder);
		h.run("click P 8");
	}

	@Test
	void tradeLock() throws Exception {
		h.run("join L");
		h.run("cmd L mcpay open");
		h.until(() -> top("L") instanceof PayInventoryHolder);
		// A trade put in directly, with no replaced item, is enough to make the next click close
		// the open window and send the blocked message.
		Bukkit.getScheduler().callSync(() -> trades.put("L", new GuiTrade(null, Bukkit.createMap(p("L").getWorld()), "0", p("L").getLocation())));
		assertTrue(h.run("click L 58").contains("[L] window closed\n" + no("L")));
		assertNull(top("L"));
		h.run("damage L");

		h.buy("L", "1", "ALIPAY");
		// Changing the held slot, interacting, swapping hands and opening the records or shop are
		// each refused, and no window opens.
		for (String line : new String[] {"hold L 2", "interact L", "interactentity L", "swap L", "cmd L mcpay record", "cmd L mcpay open"}) {
			int m = h.mark();
			h.run(line);
			assertFalse(h.await(m, no("L")).contains("window opened"), line);
		}
		assertEquals(4, p("L").getInventory().getHeldItemSlot());
		String out = h.run("move L 0.5 70 0.5");
		// This move passes without the blocked message.
		assertTrue(out.contains("[L] at 0.5 70.0 0.5") && !out.contains("请先完成支付"), out);
		// This move is refused, and the player is reported at 0 64 0.
		assertTrue(h.run("move L 5 64 5").contains(no("L") + "[L] at 0.0 64.0 0.0"));
		h.run("damage L");
	}

	@Test
	void tradeEnds() throws Exception {
		h.run("join K");
		h.run("give K 4 ANVIL");
		h.buy("K", "1", "ALIPAY");
		h.run("damage K");
		back(p("K"), Material.ANVIL);

		h.buy("K", "1", "ALIPAY");
		Player gone = p("K");
		// The Player object is kept so the restored slot can be checked after quitting.
		h.run("quit K");
		back(gone, Material.ANVIL);
		h.run("join K");

		h.run("give K 4 ANVIL");
		h.buy("K", "1", "ALIPAY");
		h.run("die K keep");
		back(p("K"), Material.ANVIL);

		h.buy("K", "1", "ALIPAY");
		// A copy of the trade's map in slot 7; dropping it is cancelled, ends the trade and clears
		// slot 7.
		Bukkit.getScheduler().callSync(() -> p("K").getInventory().setItem(7, new ItemStack(Material.MAP, 1, trades.get("K").map.getId())));
		assertFalse(h.run("drop K").contains("dropped"));
		h.until(() -> !trades.containsKey("K"));
		back(p("K"), Material.ANVIL);
		assertNull(p("K").getInventory().getItem(7));
	}

	/** Death without keepInventory, with another map before slot 4. */
	@Test
	void deathDropsOnlyOtherMap() throws Exception {
		h.run("join S");
		h.run("give S 1 MAP");
		h.run("give S 4 ANVIL");
		h.buy("S", "1", "ALIPAY");
		short id = trades.get("S").map.getId();
		String out = h.run("die S");
		// The other map (durability 0) and the restored anvil drop, while the trade's map,
		// identified by its id as durability, does not.
		assertTrue(out.contains("[world] dropped MAP x1 durability 0 at") && out.contains("[world] dropped ANVIL x1 durability 0 at"), out);
		assertFalse(out.contains("durability " + id + " name"), out);
		assertFalse(trades.containsKey("S"));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void disable() throws Exception {
		h.run("join D1");
		h.run("join D2");
		h.run("give D1 4 ANVIL");
		h.buy("D1", "1", "ALIPAY");
		h.run("cmd D2 mcpay open");
		h.until(() -> top("D2") instanceof PayInventoryHolder);
		int m = h.mark();
		// Stopping the server closes D2's shop window and gives D1's anvil back.
		h.server.stop();
		assertTrue(h.since(m).contains("[D2] window closed"));
		assertNull(top("D2"));
		back(p("D1"), Material.ANVIL);
	}
}
