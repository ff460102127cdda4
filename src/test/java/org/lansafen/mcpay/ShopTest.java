/*
 * Tests the shop commands on one 1.12.2 server. It checks the help text with and without operator
 * rights, shop paging, purchase-record paging, the payment window, reload and permission errors.
 * Items are compared through their toString text.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lansafen.mcpay.gui.PayInventoryHolder;

/** The /mcpay help, shop, record, payment window and reload commands at 1.12.2. */
class ShopTest {
	/**
	 * Converts colour codes to section signs, for example "&b&l商店" becomes "§b§l商店".
	 */
	static final String T = Harness.LONG_TITLE.replace("&", "§");
	static Harness h;

	@BeforeAll
	static void start() throws Exception {
		h = new Harness("1.12.2", true, "secret", false);
	}

	/**
	 * Returns the text "null" for an empty slot.
	 */
	static String item(String name, int slot) {
		return String.valueOf(Bukkit.getPlayerExact(name).getOpenInventory().getTopInventory().getItem(slot));
	}

	/**
	 * Runs the line and waits for the window with that exact title to open.
	 */
	static void open(String line, String name, String title) {
		int m = h.mark();
		h.run(line);
		h.await(m, "[" + name + "] window opened: " + title + "\n");
	}

	@Test
	void help() {
		h.run("join Hop op");
		h.run("join Hn");
		String op = h.run("cmd Hop mcpay"), non = h.run("cmd Hn mcpay");
		assertTrue(op.contains("[Hop] §a/mcpay open §7- 打开商店") && non.contains("[Hn] §a/mcpay buy <商品编号> §7- 购买指定商品"));
		// Operator-only entries, which must appear for Hop and must not appear for Hn.
		for (String s : new String[] {"popen <", "precord <", "pbuy <玩家名称> <商品编号> §7", "pbuy <玩家名称> <商品编号> <", "looklog <", "reload §7"}) {
			assertTrue(op.contains("[Hop] §c/mcpay " + s), s);
			assertFalse(non.contains("§c/mcpay " + s), s);
		}
	}

	@Test
	void shop() throws Exception {
		h.run("join Sa");
		h.run("join Sb");
		open("cmd Sa mcpay open", "Sa", T);
		assertEquals("ANVIL x1 durability 0 name §b§l钻石礼包 lore [§a价格: §c6.00元, §a商品介绍:, 64颗钻石, 付款后自动发放到背包]", item("Sa", 9));
		assertTrue(item("Sa", 10).startsWith("ENCHANTED_BOOK x1 durability 0 name §b§lVIP月卡 lore [§a价格: §c30.00元"));
		// Page 1 fills slots 9 to 44, which is 36 commodities: the 4 from the file plus ids 5 to
		// 36.
		assertTrue(item("Sa", 44).contains("name §b§l商品36 "));
		assertEquals("ANVIL x1 durability 0 name §f§l1 / 2", item("Sa", 49));
		// The next-page arrow in slot 52 shows only when a later page exists, and the
		// previous-page arrow in slot 46 only after page 1; slot 49's anvil count is the page
		// number.
		assertTrue(item("Sa", 52).startsWith("ARROW") && !item("Sa", 46).startsWith("ARROW"));
		h.run("click Sa 52");
		h.until(() -> item("Sa", 12).contains("商品40"));
		// Page 2 holds the 4 remaining commodities, 37 to 40, in slots 9 to 12, so slot 13 is
		// empty.
		assertTrue(item("Sa", 12).contains("商品40") && item("Sa", 13).equals("null") && item("Sa", 49).startsWith("ANVIL x2") && item("Sa", 46).startsWith("ARROW"));
		h.run("click Sa 46");
		h.until(() -> item("Sa", 9).contains("钻石礼包"));
		assertTrue(h.run("click Sa 8").contains("[Sa] window closed"));
		McPay.main.getGui().openGui(Bukkit.getPlayerExact("Sa"), 2);
		h.until(() -> item("Sa", 9).contains("商品37"));
		assertTrue(item("Sa", 49).startsWith("ANVIL x2") && item("Sa", 46).startsWith("ARROW"));
		// The console opens the shop for Sb; clicking slot 6 there opens the purchase records.
		open("mcpay popen Sb", "Sb", T);
		open("click Sb 6", "Sb", "§b§l购买记录");
		assertTrue(h.run("cmd Sa mcpay popen Sb").contains("[Sa] §c您没有权限执行该命令"));
		assertTrue(h.run("mcpay popen Nobody").contains("[INFO] §c该玩家不存在"));
	}

	@Test
	void record() throws Exception {
		h.run("join Ra");
		String[] pay = {"ALIPAY", "WEIXINPAY", "QQPAY"};
		List<String> on = new ArrayList<String>();
		for (int i = 0; i < 37; i++) {
			// Order i uses payment i % 3 and commodity i % 4 + 1, so order 36 is ALIPAY for
			// commodity 1 and order 35 is QQPAY for commodity 4.
			on.add(Api.Buy("McPay", pay[i % 3], "" + (i % 4 + 1), "Ra").get("order_on"));
		}
		open("mcpay precord Ra", "Ra", "§b§l购买记录");
		// Records are listed newest first: slot 9 shows order 36, unpaid, at 6.00.
		assertEquals("ANVIL x1 durability 0 name §b§l钻石礼包 lore [§a支付方式: §c支付宝, §a订单号: §c" + on.get(36) + ", §a订单创建时间: §c" + h.pay.order(on.get(36)).time + ", §a支付金额: §c6.00, §a状态: §c未支付]", item("Ra", 9));
		assertTrue(item("Ra", 10).startsWith("PAPER x1 durability 0 name §b§l新手礼包 lore [§a支付方式: §cQQ钱包"));
		assertTrue(item("Ra", 11).contains("§a支付方式: §c微信, §a订单号: §c" + on.get(34)));
		h.run("click Ra 52");
		h.until(() -> item("Ra", 9).contains(on.get(0)));
		// 37 records at 36 per page leave only order 0 on page 2.
		assertTrue(item("Ra", 10).equals("null") && item("Ra", 49).contains("§f§l2 / 2"));
		h.run("click Ra 46");
		h.until(() -> item("Ra", 9).contains(on.get(36)));
		// Records opened by command show a close button in slot 8.
		assertTrue(item("Ra", 8).contains("name §c关闭") && h.run("click Ra 8").contains("[Ra] window closed"));
		open("cmd Ra mcpay open", "Ra", T);
		open("click Ra 6", "Ra", "§b§l购买记录");
		// Records opened from the shop show a back button instead, and it returns to the shop.
		assertTrue(item("Ra", 8).contains("name §c返回"));
		open("click Ra 8", "Ra", T);
		assertTrue(Bukkit.getPlayerExact("Ra").getOpenInventory().getTopInventory().getHolder() instanceof PayInventoryHolder);
	}

	@Test
	void buy() {
		h.run("join Ba");
		h.run("join Bb");
		// The payment window's title is the shop title plus the commodity name.
		open("cmd Ba mcpay buy 1", "Ba", T + " §8§l- §a§l钻石礼包");
		assertEquals("ANVIL x1 durability 0 name §b§l钻石礼包 lore [§a价格: §c6.00元, §a商品介绍:, 64颗钻石, 付款后自动发放到背包]", item("Ba", 4));
		// Payment buttons sit in slots 20, 22 and 24, and the close button in 40.
		assertTrue(item("Ba", 20).contains("name §b§l支付宝") && item("Ba", 22).contains("name §a§l微信支付") && item("Ba", 24).contains("name §c§lQQ钱包") && item("Ba", 40).contains("name §c§l关闭"));
		open("mcpay pbuy Bb 2", "Bb", T + " §8§l- §a§lVIP月卡");
		assertTrue(item("Bb", 4).startsWith("ENCHANTED_BOOK x1 durability 0 name §b§lVIP月卡"));
		assertTrue(h.run("cmd Ba mcpay buy x").contains("[Ba] §c商品id必须为数字"));
		int m = h.mark();
		// There is no commodity 99, so the request fails.
		h.run("cmd Ba mcpay buy 99");
		h.await(m, "[Ba] §c请求失败，请稍后重试");
	}

	@Test
	void reload() throws Exception {
		// Waits for enable to finish before editing the config.
		h.await(0, "商户信息验证成功");
		File f = new File(h.folder, "plugins/McPay/config.yml");
		String c = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		Files.write(f.toPath(), c.replace("查看购买记录", "查看订单").getBytes(StandardCharsets.UTF_8));
		// Changes on disk have no effect until reload.
		assertFalse(h.run("mcpay").contains("查看订单"));
		int m = h.mark();
		assertTrue(h.run("mcpay reload").contains("[INFO] §f[§bMcPay§f] §a配置已重载"));
		// Reload runs the merchant check and the welcome output again.
		h.await(m, "商户信息验证成功 ======\n[INFO] 欢迎使用支付平台\n");
		assertTrue(h.run("mcpay").contains("[INFO] §a/mcpay record §7- 查看订单"));
		h.run("join Rop op");
		h.run("join Rn");
		assertTrue(h.run("cmd Rop mcpay reload").contains("[Rop] §f[§bMcPay§f] §a配置已重载"));
		assertTrue(h.run("cmd Rn mcpay reload").contains("[Rn] §c您没有权限执行该命令"));
		// An unknown subcommand gets the command-error message.
		assertTrue(h.run("mcpay foo").contains("[INFO] §f[§bMcPay§f] §c命令错误"));
	}
}
