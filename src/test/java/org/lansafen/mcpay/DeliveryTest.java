/*
 * Tests a server with Vault and PlayerPoints present. It checks the enable log and files and the
 * delivery of paid orders, including points, money and console commands. It also checks the
 * PaymentEvent fired for each order, the giveLog kept in data.yml, and the looklog command. All
 * tests share one Harness, so the order statistics count orders from the whole class.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lansafen.mcpay.command.Command;
import org.lansafen.mcpay.event.PaymentEvent;

/** Enable, delivery of paid orders and looklog, with Vault and PlayerPoints. */
class DeliveryTest {
	static Harness h;

	@BeforeAll
	static void start() throws Exception {
		// Economy plug-ins on, key "secret", catserver off.
		h = new Harness("1.12.2", true, "secret", false);
	}

	/**
	 * Reads a file the plug-in wrote under plugins/McPay in the harness folder.
	 */
	static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(h.folder, "plugins/McPay/" + file).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void enable() throws Exception {
		// The commodity count is the last enable line waited for: 4 from the JSON file plus ids 5
		// to 40 make 40.
		String log = h.await(0, "在售商品: 40 件");
		assertTrue(log.contains("商户信息验证成功"));
		for (String line : new String[] { "欢迎使用支付平台", "商户: 10001", "在售商品: 40 件" }) {
			assertTrue(log.contains("[INFO] " + line + "\n"));
		}
		assertTrue(log.contains("PlayerPoints 已兼容") && log.contains("Vault 已兼容") && !log.contains("未安装"));
		assertNotNull(McPay.main.getEconomy());
		assertNotNull(McPay.main.getPointsApi());
		// data.yml is created at enable with a giveLog section, and config.yml holds the key the
		// harness wrote.
		assertTrue(read("data.yml").startsWith("giveLog:"));
		assertTrue(read("config.yml").contains("key: 'secret'"));
		assertTrue(Bukkit.getPluginCommand("mcpay").getExecutor() instanceof Command);
	}

	@Test
	void delivery() throws Exception {
		// Collects every PaymentEvent in order; CopyOnWriteArrayList lets the listener add from
		// the server thread while the test reads.
		List<PaymentEvent> events = new CopyOnWriteArrayList<>();
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(PaymentEvent e) {
				events.add(e);
			}
		}, McPay.main);
		int m = h.mark();
		h.run("join Alex");
		h.run("give Alex 4 PAPER 3");
		// Alex's own QR order, with PAPER x3 held in slot 4 before it.
		String order = h.buy("Alex", "2", "ALIPAY");
		// An order placed for Alex through the API under the plugin name "Other"; paying it first
		// must deliver without ending Alex's QR trade and without the success message.
		String other = Api.Buy("Other", "QQPAY", "3", "Alex").get("order_on");
		h.pay.order(other).paid = true;
		h.until(() -> events.size() == 1);
		assertEquals("Other", events.get(0).getPlugin());
		// Alex's points reach 500 after the order from "Other".
		assertEquals(500, McPay.main.getPointsApi().look("Alex"));
		assertTrue(McPay.main.getData().getStringList("giveLog." + other).contains("发货完成"));
		assertTrue(McPay.main.getTradePlayer().containsKey("Alex"));
		assertFalse(h.since(m).contains("支付成功"));

		// Paying the QR order ends the trade: points go from 500 to 800, the balance reaches 5000,
		// and slot 4 gets PAPER x3 back.
		h.pay.order(order).paid = true;
		h.until(() -> events.size() == 2);
		String out = h.since(m);
		assertTrue(out.contains("[INFO] CONSOLE issued server command: give Alex golden_apple 8\n[INFO] CONSOLE issued server command: say Alex 开通了VIP月卡\n"));
		assertEquals(800, McPay.main.getPointsApi().look("Alex"));
		assertEquals(5000, McPay.main.getEconomy().getBalance("Alex"));
		YamlConfiguration data = new YamlConfiguration();
		data.loadFromString(read("data.yml"));
		List<String> log = data.getStringList("giveLog." + order);
		// The last giveLog entry for an order is the delivery-complete line.
		assertEquals("发货完成", log.get(log.size() - 1));
		assertTrue(log.toString().contains("PlayerPoints余额: 800 ValutEconomy余额: 5000.0"));
		assertTrue(out.contains("[Alex] §a你购买的商品 §eVIP月卡 §a已发放，感谢支持！\n"));
		PaymentEvent e = events.get(1);
		// The QR order's event carries the plugin name McPay and the price as text, "30.00".
		assertEquals("McPay " + order + " Alex VIP月卡 30.00", String.join(" ", e.getPlugin(), e.getOrderOn(), e.getPlayerName(), e.getCommodityName(), e.getPrice()));
		assertFalse(McPay.main.getTradePlayer().containsKey("Alex"));
		assertTrue(Bukkit.getPlayerExact("Alex").getInventory().getItem(4).toString().startsWith("PAPER x3"));
		assertTrue(out.contains("[Alex] title: §a支付成功 | §eVIP月卡 §f- §c30.00元 (10/70/20)\n[Alex] §a支付成功！订单号: §e" + order + "\n[Alex] §a商品: §eVIP月卡 §a金额: §c30.00元\n"));

		// Two paid orders of commodity 4: one with a null plugin name, whose paid message reaches
		// Alex, and one under "Other", whose message does not.
		String mine = Api.Buy(null, "ALIPAY", "4", "Alex").get("order_on");
		String theirs = Api.Buy("Other", "ALIPAY", "4", "Alex").get("order_on");
		h.pay.order(mine).paid = true;
		h.pay.order(theirs).paid = true;
		h.until(() -> events.size() == 4);
		// Waits two more seconds so that a late message for the "Other" order would be caught by
		// the assertion below.
		Harness.sleep(2000);
		out = h.since(m);
		assertTrue(out.contains("[Alex] §a订单 §e" + mine + " §a已支付成功\n[Alex] §a商品: §e新手礼包 §a金额: §c1.00元\n"));
		assertFalse(out.contains(theirs + " §a已支付成功"));
		// Splitting on golden_apple gives 2 parts only if the text appears exactly once, from
		// commodity 2's give command.
		assertEquals(2, out.split("golden_apple").length);
		Map<String, String> s = Api.getStatistics("Alex", null);
		// Alex's 4 orders: 30.00 for commodity 2, commodity 3's price and two 1.00 orders of
		// commodity 4, adding to 82.00.
		assertEquals("4 82.00", s.get("amount") + " " + s.get("money"));
		s = Api.getStatistics(null, "2");
		// Commodity 2 was bought once across all players, for 30.00.
		assertEquals("1 30.00", s.get("amount") + " " + s.get("money"));
	}

	@Test
	void decimalMoney() throws Exception {
		h.run("join Dee");
		int m = h.mark();
		// Commodity 40 comes from the harness-generated list, priced 40.00.
		String order = Api.Buy(null, "ALIPAY", "40", "Dee").get("order_on");
		// Sets the order's money reward to a fractional amount, so the balance must reach 12.5 and
		// not a rounded value.
		h.pay.order(order).commodity.vault = "12.50";
		h.pay.order(order).paid = true;
		h.await(m, "[Dee] §a商品: §e商品40 §a金额: §c40.00元\n");
		assertEquals(12.5, McPay.main.getEconomy().getBalance("Dee"));
		assertTrue(McPay.main.getData().getStringList("giveLog." + order).contains("给予完成 玩家信息：在线 PlayerPoints余额: 0 ValutEconomy余额: 12.5"));
	}

	/**
	 * The console can read an order's delivery log; an unknown order and a non-operator player get
	 * error messages.
	 */
	@Test
	void looklog() throws Exception {
		h.run("join Lee");
		h.run("join Kim");
		int m = h.mark();
		String order = Api.Buy(null, "WEIXINPAY", "1", "Lee").get("order_on");
		h.pay.order(order).paid = true;
		h.await(m, "[Lee] §a你购买的商品");
		String out = h.run("mcpay looklog " + order);
		assertTrue(out.contains("[INFO] §a订单号: " + order + "\n[INFO] §a目标玩家：Lee\n[INFO] §a1.执行命令\n"));
		assertTrue(out.contains("ValutEconomy余额: 1000.0\n[INFO] §a发货完成\n"));
		assertTrue(h.run("mcpay looklog 1").contains("[INFO] §c无此订单记录！"));
		assertTrue(h.run("cmd Kim mcpay looklog " + order).contains("[Kim] §c您没有权限执行该命令"));
	}
}
