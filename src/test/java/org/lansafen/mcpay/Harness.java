/*
 * Starts a local PayService and a test server running the plug-in, and records every line printed
 * on System.out so tests can wait for and inspect output. The constructor writes a 40-commodity
 * JSON file for the service and a config pointing at the service's port before the server starts.
 * Tests take a mark, which is an offset into the recorded text, then use since or await to read
 * what was printed after it. run and buy drive the server through console lines.
 */
package org.lansafen.mcpay;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import example.payservice.PayService;

import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.bukkit.Console;
import org.bukkit.Server;
import org.lansafen.mcpay.Listener.PaymentInventoryListener;

/** Starts the payment stand-in on 127.0.0.1 and the server stand-in with the plug-in, and reads what they print. */
public class Harness {
	/**
	 * A title longer than the default one, used to check how the shop shows long titles.
	 */
	public static final String LONG_TITLE = "&b&l商店 &7- &e欢迎光临本服的充值中心，请挑选您需要的商品";
	/**
	 * Static, so every Harness in the JVM appends to the same record; StringBuffer is
	 * synchronized, so server threads and the test thread can append and read it concurrently.
	 */
	private static final StringBuffer printed = new StringBuffer();
	public final File folder;
	public final PayService pay;
	public final Server server;

	/** 40 commodities: the four of stubs/commodities.json, then ids 5 to 40. */
	public Harness(String version, boolean economy, String key, boolean catserver) throws Exception {
		final PrintStream console = System.out;
		// Only println(String) and println(Object) are recorded; output from print or printf
		// without println is passed through but not kept.
		System.setOut(new PrintStream(console, true, "UTF-8") {
			@Override
			public void println(String line) {
				printed.append(line + '\n');
				super.println(line);
			}

			@Override
			public void println(Object line) {
				println(String.valueOf(line));
			}
		});
		folder = Files.createTempDirectory("mcpay").toFile();
		// Read relative to the working directory.
		List<Map<String, String>> commodities = new Gson().fromJson(new InputStreamReader(Files.newInputStream(new File("stubs/commodities.json").toPath()), StandardCharsets.UTF_8), new TypeToken<List<Map<String, String>>>() {
		}.getType());
		// Adds commodities 5 to 40, for example id 12 with price "12.00" and command "say %player%
		// 12".
		for (int id = 5; id <= 40; id++) {
			Map<String, String> commodity = new LinkedHashMap<String, String>();
			commodity.put("id", String.valueOf(id));
			commodity.put("name", "商品" + id);
			commodity.put("price", id + ".00");
			commodity.put("introduce", "第" + id + "号商品");
			commodity.put("cmd", "say %player% " + id);
			commodities.add(commodity);
		}
		File commodityFile = new File(folder, "commodities.json");
		Files.write(commodityFile.toPath(), new Gson().toJson(commodities).getBytes(StandardCharsets.UTF_8));
		pay = new PayService(0, "10001", "secret", commodityFile);
		// The "\\A" delimiter makes next() return the whole bundled config.yml as one string.
		String config = new Scanner(getClass().getClassLoader().getResourceAsStream("config.yml"), "UTF-8").useDelimiter("\\A").next();
		// Points the config at the local service's port, rewrites every line matching "key: ..."
		// to the given key, and replaces the default shop title with LONG_TITLE.
		config = config.replace("http://www.payservice.example", "http://127.0.0.1:" + pay.getPort()).replaceAll("key: .*", "key: '" + key + "'").replace("title: '&b&l商店'", "title: '" + LONG_TITLE + "'");
		File configFile = new File(folder, "plugins/McPay/config.yml");
		configFile.getParentFile().mkdirs();
		Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
		// Started last, so the config file exists when the plug-in enables.
		server = Console.start(folder, version, economy, catserver);
	}

	/**
	 * A character offset into the recorded output; pass it to since or await later.
	 */
	public int mark() {
		return printed.length();
	}

	public String since(int mark) {
		return printed.substring(mark);
	}

	/** Waits until the text is printed after the mark, and returns what was printed since the mark. */
	public String await(int mark, String text) {
		// Polls every 50 ms for up to 20 s, then fails the test with everything printed after the
		// mark.
		long end = System.currentTimeMillis() + 20000;
		while (!since(mark).contains(text)) {
			if (System.currentTimeMillis() > end) {
				fail("Not printed: " + text + "\n--- printed ---\n" + since(mark));
			}
			sleep(50);
		}
		return since(mark);
	}

	public void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				// On timeout, the failure message includes the whole recorded output, not only the
				// part after a mark.
				fail("Condition not met\n--- printed ---\n" + printed);
			}
			sleep(50);
		}
	}

	/** Runs a console line and returns what was printed until the main thread ran a tick more. */
	public String run(String line) {
		// Waits a fixed 100 ms after running the line; output that arrives later is not in the
		// returned text.
		int mark = mark();
		Console.run(line);
		sleep(100);
		return since(mark);
	}

	/** The player buys with the command and gets the QR map, once the request has ended; returns the order number. */
	public String buy(String name, String commodity, String payment) throws Exception {
		final String player = name;
		run("cmd " + name + " mcpay buy " + commodity + " " + payment);
		// Waits until the trade is stored and the request is no longer pending, so the trade's
		// order number is set.
		until(() -> McPay.main.getTradePlayer().containsKey(player) && !PaymentInventoryListener.payAwait.contains(player));
		return McPay.main.getTradePlayer().get(name).order_on;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}
}
