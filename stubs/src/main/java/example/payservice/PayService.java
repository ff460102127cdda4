// Stand-in for the outside payment platform: serves its HTTP API (/api/pay/*) and QR images (/qr/*) on 127.0.0.1, and never marks an order paid.
package example.payservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Every request runs under one lock in handle. A /qr/<order>.png path returns the PNG stored with
 * that order. A /api/pay/<name> path has its url-encoded body parsed by form and passed to api,
 * and the map api returns is sent as JSON. Any other path, or a name outside the eight known ones,
 * gets a 404. Each api call first needs sid and key equal to the constructor's, or it answers
 * result 0. Orders live only in memory, keyed by a timestamp plus a counter that restarts at zero
 * with each instance. The paid flag is set only from outside, through order(); after that,
 * give_trade lists the order, and give_trade_notify marks it delivered once. A page or page_amount
 * that is missing, non-numeric or below 1 answers result 0 with 参数错误.
 */
public class PayService implements HttpHandler {
	private static final List<String> PAYMENTS = Arrays.asList("ALIPAY", "WEIXINPAY", "QQPAY");
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final String sid;
	private final String key;
	private final List<Commodity> commodities;
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final HttpServer server;
	private int sequence = 0;

	public static class Commodity {
		public String id, name, price, introduce, cmd, vault, playerpoints;
	}

	public static class Order {
		public final String orderOn, time, payment, playerName, plugin;
		public final Commodity commodity;
		public volatile boolean paid, delivered;
		final byte[] qr;

		Order(String orderOn, String time, String payment, Commodity commodity, String playerName, String plugin, byte[] qr) {
			this.orderOn = orderOn;
			this.time = time;
			this.payment = payment;
			this.commodity = commodity;
			this.playerName = playerName;
			this.plugin = plugin;
			this.qr = qr;
		}

		String status() {
			return delivered ? "已发货" : paid ? "已支付" : "未支付";
		}
	}

	/** Reads the commodity file (UTF-8 JSON array) and serves on 127.0.0.1:port; port 0 takes a free port. */
	public PayService(int port, String sid, String key, File commodityFile) throws IOException {
		this.sid = sid;
		this.key = key;
		try (Reader reader = new InputStreamReader(new FileInputStream(commodityFile), StandardCharsets.UTF_8)) {
			commodities = Arrays.asList(gson.fromJson(reader, Commodity[].class));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		System.out.println("PayService listening on http://127.0.0.1:" + getPort() + " (api /api/pay, sid " + sid + ", " + commodities.size() + " commodities)");
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("usage: PayService <port> <sid> <key> <commodities.json>");
			System.exit(1);
		}
		new PayService(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The order with that number, or null; tests set its paid field. */
	public synchronized Order order(String orderOn) {
		return orders.get(orderOn);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/qr/") && path.endsWith(".png") && orders.containsKey(path.substring(4, path.length() - 4))) {
				send(ex, 200, "image/png", orders.get(path.substring(4, path.length() - 4)).qr);
				return;
			}
			Map<String, Object> out = null;
			if (path.startsWith("/api/pay/")) {
				try {
					out = api(path.substring(9), form(ex.getRequestBody()));
				} catch (NumberFormatException e) {
					out = reply(0, "参数错误");
				}
			}
			if (out == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (WriterException e) {
			throw new IOException(e);
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> api(String name, Map<String, String> in) throws IOException, WriterException {
		if (!Arrays.asList("verify", "commodity", "commodity_info", "buy", "buy_record", "statistics", "give_trade", "give_trade_notify").contains(name)) {
			return null;
		}
		if (!sid.equals(in.get("sid")) || !key.equals(in.get("key"))) {
			return reply(0, "商户sid或key错误");
		}
		if (name.equals("verify")) {
			return reply(1, "欢迎使用支付平台{|}商户: " + sid + "{|}在售商品: " + commodities.size() + " 件");
		} else if (name.equals("commodity")) {
			Map<String, Object> out = reply(1, "获取成功");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Commodity c : page(commodities, in, out)) {
				list.add(info(c, new LinkedHashMap<String, Object>()));
			}
			out.put("commodity", list);
			return out;
		} else if (name.equals("commodity_info")) {
			Commodity c = commodity(in.get("commodity_id"));
			return c == null ? reply(0, "商品不存在") : info(c, reply(1, "获取成功"));
		} else if (name.equals("buy")) {
			Commodity c = commodity(in.get("commodity_id"));
			String payment = in.get("payment");
			if (c == null) {
				return reply(0, "商品不存在");
			}
			if (!PAYMENTS.contains(payment)) {
				return reply(0, "不支持的支付方式");
			}
			Date now = new Date();
			String orderOn = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", ++sequence);
			byte[] png = qr("PAY " + payment + " order_on=" + orderOn + " price=" + c.price + " sid=" + sid);
			orders.put(orderOn, new Order(orderOn, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now), payment, c, in.get("player_name"), in.get("plugin"), png));
			Map<String, Object> out = reply(1, "下单成功");
			out.put("qr_code", "qr/" + orderOn + ".png");
			out.put("order_on", orderOn);
			out.put("name", c.name);
			out.put("price", c.price);
			return out;
		} else if (name.equals("buy_record")) {
			List<Order> mine = new ArrayList<Order>();
			for (Order o : orders.values()) {
				if (o.playerName != null && o.playerName.equals(in.get("player_name"))) {
					mine.add(o);
				}
			}
			Collections.reverse(mine);
			Map<String, Object> out = reply(1, "获取成功");
			List<Map<String, Object>> trade = new ArrayList<Map<String, Object>>();
			for (Order o : page(mine, in, out)) {
				Map<String, Object> t = new LinkedHashMap<String, Object>();
				t.put("commodity_id", o.commodity.id);
				t.put("commodity_name", o.commodity.name);
				t.put("payment", o.payment);
				t.put("order_on", o.orderOn);
				t.put("time", o.time);
				t.put("price", o.commodity.price);
				t.put("status", o.status());
				trade.add(t);
			}
			out.put("trade", trade);
			return out;
		} else if (name.equals("statistics")) {
			int amount = 0;
			BigDecimal money = BigDecimal.ZERO;
			for (Order o : orders.values()) {
				if (o.paid && (in.get("player_name") == null || in.get("player_name").equals(o.playerName))
						&& (in.get("commodity_id") == null || in.get("commodity_id").equals(o.commodity.id))) {
					amount++;
					money = money.add(new BigDecimal(o.commodity.price));
				}
			}
			Map<String, Object> out = reply(1, "获取成功");
			out.put("amount", String.valueOf(amount));
			out.put("money", money.toPlainString());
			return out;
		} else if (name.equals("give_trade")) {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Order o : orders.values()) {
				if (o.paid && !o.delivered) {
					Map<String, Object> t = new LinkedHashMap<String, Object>();
					t.put("plugin", o.plugin);
					t.put("cmd", o.commodity.cmd);
					t.put("vault", o.commodity.vault);
					t.put("playerpoints", o.commodity.playerpoints);
					t.put("order_on", o.orderOn);
					t.put("player_name", o.playerName);
					t.put("commodity_name", o.commodity.name);
					t.put("price", o.commodity.price);
					data.add(t);
				}
			}
			Map<String, Object> out = reply(1, "获取成功");
			out.put("data", data);
			return out;
		} else {
			Order o = orders.get(in.get("order_on"));
			if (o == null) {
				return reply(0, "订单不存在");
			}
			if (!o.paid) {
				return reply(0, "订单未支付");
			}
			if (o.delivered) {
				return reply(0, "订单已发货");
			}
			o.delivered = true;
			return reply(1, "发货成功");
		}
	}

	/** Puts result, msg, total_amount and max_page (1-based pages) into out and returns the requested page. */
	private static <T> List<T> page(List<T> all, Map<String, String> in, Map<String, Object> out) {
		int page = Integer.parseInt(in.get("page"));
		int amount = Integer.parseInt(in.get("page_amount"));
		if (page < 1 || amount < 1) {
			throw new NumberFormatException();
		}
		int from = (int) Math.min(all.size(), (page - 1L) * amount);
		out.put("total_amount", all.size());
		out.put("max_page", Math.max(1, (all.size() + amount - 1) / amount));
		return all.subList(from, Math.min(all.size(), from + amount));
	}

	private Commodity commodity(String id) {
		for (Commodity c : commodities) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static Map<String, Object> info(Commodity c, Map<String, Object> out) {
		out.put("id", c.id);
		out.put("name", c.name);
		out.put("price", c.price);
		out.put("introduce", c.introduce);
		return out;
	}

	private static Map<String, Object> reply(int result, String msg) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("result", result);
		out.put("msg", msg);
		return out;
	}

	private static byte[] qr(String text) throws WriterException, IOException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 128, 128);
		BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 128; x++) {
			for (int y = 0; y < 128; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> form(InputStream body) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = body.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
	}
}
