/*
 * Static helpers used across the plug-in: comparing dotted version strings numerically, cutting
 * strings to a length, checking for digits only, and turning a commodity id into an item through
 * the config's commodity_item section.
 */
package org.lansafen.mcpay.util;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.lansafen.mcpay.McPay;

/**
 * 通用工具类
 */
public class Base {

	/**
	 * Compares part by part, treating a missing part as 0: "1.12.2" against "1.13" returns 12 - 13
	 * = -1, "1.8" against "1.8.0" returns 0; a non-numeric part throws NumberFormatException.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? Integer.parseInt(x[i]) : 0;
			int n = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (m != n) {
				return m - n;
			}
		}
		return 0;
	}

	public static String cutStr(String str, int length) {
		if (str.length() > length) {
			return str.substring(0, length);
		}
		return str;
	}

	public static boolean isNumber(String str) {
		return str.matches("[0-9]+");
	}

	public static ItemStack getCommodityItem(String commodityId) {
		// The second argument is true only on servers below 1.13; a missing key, an unknown name
		// or AIR all give null.
		Material material = Material.getMaterial(McPay.main.getConfig().getString("commodity_item." + commodityId), compareVersion(McPay.getVersion(), "1.13") < 0);
		if (material == null || material == Material.AIR) {
			return null;
		}
		return new ItemStack(material);
	}
}
