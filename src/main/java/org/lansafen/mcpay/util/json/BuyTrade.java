/*
 * Holds one page of a player's purchase records, with the page count, the total count and a list
 * of order entries.
 */
package org.lansafen.mcpay.util.json;

import java.util.List;

/**
 * 玩家购买记录的一页(用于解析/buy_record返回的数据)
 */
public class BuyTrade {
	private int result;
	private String msg;
	private int total_amount;
	private int max_page;
	private List<Trade> trade;
	
	/**
	 * Sets only result and msg; every other field has no setter and stays 0 or null, so getTrade
	 * returns null for an object built this way.
	 */
	public BuyTrade(int result, String msg) {
		this.result = result;
		this.msg = msg;
	}
	
	public int getResult() {
		return result;
	}
	public int getTotalAmount() {
		return total_amount;
	}
	public int getMaxPage() {
		return max_page;
	}
	public List<Trade> getTrade() {
		return trade;
	}
	
	/**
	 * A non-static inner class, so each Trade belongs to an enclosing BuyTrade; price and status
	 * are kept as text.
	 */
	public class Trade {
		private String commodity_id;
		private String commodity_name;
		private String payment;
		private String order_on;
		private String time;
		private String price;
		private String status;
		
		public String getCommodityId() {
			return commodity_id;
		}
		public String getCommodityName() {
			return commodity_name;
		}
		public String getPayment() {
			return payment;
		}
		public String getOrderOn() {
			return order_on;
		}
		public String getTime() {
			return time;
		}
		public String getPrice() {
			return price;
		}
		public String getStatus() {
			return status;
		}
	}
}
