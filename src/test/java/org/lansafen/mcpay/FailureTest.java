/*
 * Tests failure cases: enabling without Vault and PlayerPoints, refusing a second request while
 * one is pending, and commands while the payment service is stopped. The methods run in name
 * order, which puts platformDown last, because it stops the service for the rest of the class.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lansafen.mcpay.Listener.PaymentInventoryListener;

/** Without Vault and PlayerPoints, one request at a time, and the payment platform down (last). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class FailureTest {
	static Harness h;

	@BeforeAll
	static void start() throws Exception {
		// Economy plug-ins off.
		h = new Harness("1.12.2", false, "secret", false);
	}

	@Test
	void noEconomy() throws Exception {
		assertTrue(h.since(0).contains("[INFO] > PlayerPoints插件未安装") && h.since(0).contains("[INFO] > Vault插件未安装"));
		h.run("join Ned");
		int m = h.mark();
		String order = Api.Buy(null, "ALIPAY", "2", "Ned").get("order_on");
		h.pay.order(order).paid = true;
		assertTrue(h.await(m, "[Ned] §a你购买的商品").contains("CONSOLE issued server command: give Ned golden_apple 8\n"));
		List<String> log = McPay.main.getData().getStringList("giveLog." + order);
		// Without either plug-in, delivery still runs the console command and logs one line for
		// each missing plug-in before completing.
		assertTrue(log.contains("PlayerPoints未安装") && log.contains("Valut未安装") && log.contains("发货完成"));
	}

	@Test
	void oneRequest() {
		h.run("join Oli");
		// Marks Oli as having a request in progress, so the buy command is refused before any
		// request is sent.
		PaymentInventoryListener.payAwait.add("Oli");
		assertTrue(h.run("cmd Oli mcpay buy 1 ALIPAY").contains("[Oli] §c正在请求中，请稍等"));
		// Clears the mark so it does not affect later use of Oli.
		PaymentInventoryListener.payAwait.remove("Oli");
	}

	@Test
	void platformDown() {
		// From here on every request to the payment service fails.
		h.pay.stop();
		h.run("join Pat");
		int m = h.mark();
		h.run("cmd Pat mcpay open");
		h.await(m, "[Pat] §c数据请求失败");
		// A failed shop request opens no window.
		assertFalse(h.run("look Pat").contains("window"));
		m = h.mark();
		h.run("cmd Pat mcpay buy 1 ALIPAY");
		h.await(m, "[Pat] §c请求失败，请稍后重试");
		m = h.mark();
		h.run("cmd Pat mcpay buy 1");
		h.await(m, "[Pat] §c请求失败，请稍后重试");
		// A failed buy leaves neither a trade nor a pending-request mark behind.
		assertFalse(McPay.main.getTradePlayer().containsKey("Pat") || PaymentInventoryListener.payAwait.contains("Pat"));
	}
}
