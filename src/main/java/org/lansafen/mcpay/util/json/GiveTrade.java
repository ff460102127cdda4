/*
 * Reply listing orders: result code, message and a list of Trade entries. Fields are public, and
 * Trade is a non-static inner class.
 */
package org.lansafen.mcpay.util.json;

import java.util.List;

/**
 * 提供类(用于解析服务器给的订单数据)
 */
public class GiveTrade {
	public int result;
	public String msg;
	public List<Trade> data;
	
	/**
	 * 订单数据
	 */
	public class Trade {
		/**
		 * 执行插件名称
		 */
		public String plugin;
		/**
		 * 指令
		 */
		public String cmd;
		/**
		 * 现金
		 */
		public String vault;
		/**
		 * 点券
		 */
		public String playerpoints;
		/**
		 * 订单号
		 */
		public String order_on;

		/**
		 * 玩家名字
		 */
		public String player_name;
		/**
		 * 商品名称
		 */
		public String commodity_name;
		/**
		 * 价格
		 */
		public String price;
	}
}
