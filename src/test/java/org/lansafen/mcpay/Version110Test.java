/*
 * On a 1.10 server, the startup log must report a two-part version, and the payment titles must
 * print without timing values. Ivy buys by command and is refused a hand swap and a slot change
 * until the order is paid. A second purchase through the payment window shows a title for the next
 * product.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lansafen.mcpay.gui.PaymentInventoryHolder;

/** A 1.10 server: a two-part version, and titles without timings. */
public class Version110Test {
	static Harness h;

	@BeforeAll
	static void start() throws Exception {
		h = new Harness("1.10", true, "secret", false);
	}

	@Test
	void twoPartVersionSendsTitlesWithoutTimings() throws Exception {
		assertTrue(h.since(0).contains("[INFO] > 当前服务端版本: 1.10\n"));
		h.run("join Ivy");
		int m = h.mark();
		String order = h.buy("Ivy", "1", "ALIPAY");
		h.run("swap Ivy");
		h.run("hold Ivy 2");
		// The refusal block must appear twice in a row, once after the swap and once after the
		// slot change.
		String no = "[Ivy] title: §c请先完成支付 | §7扫描手中的二维码，或丢弃地图取消支付\n[Ivy] §c你正在支付中，请扫描手中地图上的二维码\n[Ivy] §c丢弃地图即可取消支付\n";
		String out = h.await(m, no + no);
		// The expected line ends right after the subtitle, so nothing such as timing values may
		// follow it.
		assertTrue(out.contains("[Ivy] title: §a请使用支付宝扫码支付 | §e钻石礼包 §f- §c6.00元\n"), out);
		h.pay.order(order).paid = true;
		h.await(m, "[Ivy] title: §a支付成功 | §e钻石礼包 §f- §c6.00元\n");

		h.run("cmd Ivy mcpay buy 2");
		h.until(() -> Bukkit.getPlayerExact("Ivy").getOpenInventory().getTopInventory().getHolder() instanceof PaymentInventoryHolder);
		// Slot 20 of the payment window leads to the Alipay title below.
		h.run("click Ivy 20");
		h.await(m, "[Ivy] title: §a请使用支付宝扫码支付 | §eVIP月卡 §f- §c30.00元\n");
	}
}
