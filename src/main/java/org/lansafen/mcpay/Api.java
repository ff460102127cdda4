/*
 * Static wrappers for the payment service's HTTP endpoints. Each method builds a form map with the
 * sid and key from config plus main.api_versions, POSTs it with Http.httpURLConnectionPOST to
 * main.apiLocation plus a path, and parses the JSON reply with Gson. Callers get either the parsed
 * object or a string map with "result" and "msg" keys. A null reply means the call failed, and
 * yields result "0" with a fixed error message.
 */
package org.lansafen.mcpay;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.lansafen.mcpay.util.Http;
import org.lansafen.mcpay.util.json.Buy;
import org.lansafen.mcpay.util.json.BuyTrade;
import org.lansafen.mcpay.util.json.Commodity;
import org.lansafen.mcpay.util.json.CommodityInfo;
import org.lansafen.mcpay.util.json.Statistics;
import org.lansafen.mcpay.util.json.Verify;

public class Api {
	/**
	 * Copied once when the class initializes, so McPay.main must already be set before any Api
	 * method is first used, or this stays null.
	 */
	private static McPay main = McPay.main;

	public static Map<String, String> verify() {
		Map<String, String> data = new HashMap<>();
		data.put("sid", main.getConfig().getString("commercial_tenant.sid"));
		data.put("key", main.getConfig().getString("commercial_tenant.key"));
		data.put("api_versions", main.api_versions);
		data.put("plugin_versions", main.plugin_versions);
		String json = Http.httpURLConnectionPOST(main.apiLocation + "/verify", data);
		// The request map is replaced, so the credentials just sent are not handed back to the
		// caller.
		data = new HashMap<>();
		if (json != null) {
			Verify result = new Gson().fromJson(json, Verify.class);// 解析json
			// Codes are shifted for callers: server result 1 becomes "2" (verified), any other
			// server result becomes "1", and no reply becomes "0".
			if (result.getResult() == 1) {
				data.put("result", "2");
				data.put("msg", result.getMsg());
			} else {
				data.put("result", "1");
				data.put("msg", result.getMsg());
			}
		} else {
			data.put("result", "0");
			data.put("msg", "接口异常");
		}
		return data;
	}

	public static Commodity getCommodity(int page, int page_amount) {
		Map<String, String> data = new HashMap<>();
		data.put("sid", main.getConfig().getString("commercial_tenant.sid"));
		data.put("key", main.getConfig().getString("commercial_tenant.key"));
		data.put("api_versions", main.api_versions);
		// Numbers are sent as strings, e.g. page 3 becomes "3".
		data.put("page", page + "");
		data.put("page_amount", page_amount + "");
		String json = Http.httpURLConnectionPOST(main.apiLocation + "/commodity", data);
		if (json != null) {
			return new Gson().fromJson(json, Commodity.class);
		} else {
			// When there is no reply, a Commodity built with result 0 and the error message stands
			// in for the parsed page.
			return new Commodity(0, "接口异常");
		}
	}

	/**
	 * Looks up one commodity. Only on server result 1 does the map carry id, name, price and
	 * introduce.
	 */
	public static Map<String, String> getCommodity(String commodity_id) {
		Map<String, String> data = new HashMap<>();
		data.put("sid", main.getConfig().getString("commercial_tenant.sid"));
		data.put("key", main.getConfig().getString("commercial_tenant.key"));
		data.put("api_versions", main.api_versions);
		data.put("commodity_id", commodity_id + "");
		String json = Http.httpURLConnectionPOST(main.apiLocation + "/commodity_info", data);
		if (json != null) {
			CommodityInfo commodity = new Gson().fromJson(json, CommodityInfo.class);
			// A fresh map is used for the reply, so the request fields are not mixed into the
			// result.
			data = new HashMap<>();
			if (commodity.getResult() == 1) {
				data.put("result", "1");
				data.put("msg", commodity.getMsg());
				data.put("id", commodity.getId());
				data.put("name", commodity.getName());
				data.put("price", commodity.getPrice());
				data.put("introduce", commodity.getIntroduce());
			} else if (commodity.getResult() == 0) {
				data.put("result", "0");
				data.put("msg", commodity.getMsg());
			} else {
				data.put("result", "0");
				data.put("msg", "接口异常,请稍后重试");
			}
			return data;
		} else {
			data.put("result", "0");
			data.put("msg", "接口异常,请稍后重试");
		}
		return data;
	}

	public static Map<String, String> Buy(String plugin, String payment, String commodity_id, String player_name) {
		// A null plugin name falls back to "McPay" before it is sent.
		if (plugin == null) {
			plugin = "McPay";
		}
		Map<String, String> data = new HashMap<>();
		data.put("sid", main.getConfig().getString("commercial_tenant.sid"));
		data.put("key", main.getConfig().getString("commercial_tenant.key"));
		data.put("api_versions", main.api_versions);
		data.put("payment", payment);
		data.put("commodity_id", commodity_id);
		data.put("player_name", player_name);
		data.put("plugin", plugin);
		String json = Http.httpURLConnectionPOST(main.apiLocation + "/buy", data);
		data = new HashMap<>();
		if (json != null) {
			Buy result = new Gson().fromJson(json, Buy.class);// 解析json
			if (result.getResult() == 1) {
				data.put("result", "1");
				data.put("msg", result.getMsg());
				// The server returns a relative QR path that is joined to main.location with "/".
				// For example, base "base" and path "q1.png" give "base/q1.png".
				data.put("qr_code", main.location + "/" + result.getQrCode());
				data.put("order_on", result.getOrderOn());
				data.put("name", result.getName());
				data.put("price", result.getPrice());
			} else {
				data.put("result", "0");
				data.put("msg", result.getMsg());
			}
		} else {
			data.put("result", "0");
			data.put("msg", "接口异常");
		}
		return data;
	}

	/**
	 * Fetches one page of purchase records for the given player.
	 */
	public static BuyTrade getBuyTrade(int page, int page_amount, String player_name) {
		Map<String, String> data = new HashMap<>();
		data.put("sid", main.getConfig().getString("commercial_tenant.sid"));
		data.put("key", main.getConfig().getString("commercial_tenant.key"));
		data.put("api_versions", main.api_versions);
		data.put("page", page + "");
		data.put("page_amount", page_amount + "");
		data.put("player_name", player_name);
		String json = Http.httpURLConnectionPOST(main.apiLocation + "/buy_record", data);
		if (json != null) {
			return new Gson().fromJson(json, BuyTrade.class);
		} else {
			// With no reply, a BuyTrade with result 0 and the error message is returned rather
			// than null.
			return new BuyTrade(0, "接口异常");
		}
	}

	public static Map<String, String> getStatistics(String player_name, String commodity_id) {
		Map<String, String> data = new HashMap<>();
		data.put("sid", main.getConfig().getString("commercial_tenant.sid"));
		data.put("key", main.getConfig().getString("commercial_tenant.key"));
		data.put("api_versions", main.api_versions);
		// Both filters are optional and are left out of the request when null, so the statistics
		// are not narrowed by that field.
		if (player_name != null) {
			data.put("player_name", player_name);
		}
		if (commodity_id != null) {
			data.put("commodity_id", commodity_id);
		}
		String json = Http.httpURLConnectionPOST(main.apiLocation + "/statistics", data);
		data = new HashMap<>();
		if (json != null) {
			Statistics result = new Gson().fromJson(json, Statistics.class);// 解析json
			// amount and money are included only when the server reports success.
			if (result.getResult() == 1) {
				data.put("result", "1");
				data.put("msg", result.getMsg());
				data.put("amount", result.getAmount());
				data.put("money", result.getMoney());
				return data;
			} else {
				data.put("result", "0");
				data.put("msg", result.getMsg());
				return data;
			}
		} else {
			data.put("result", "0");
			data.put("msg", "接口异常");
		}
		return data;
	}
}
