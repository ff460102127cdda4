/*
 * Holds one page of the commodity list, with the page count, the total count and the entries as
 * CommodityInfo.
 */
package org.lansafen.mcpay.util.json;

import java.util.List;

/**
 * 商品列表的一页(用于解析/commodity返回的数据)
 */
public class Commodity {
	private int result;
	private String msg;
	private int total_amount;
	private int max_page;
	private List<CommodityInfo> commodity;
	
	/**
	 * Leaves total_amount and max_page at 0 and the commodity list null.
	 */
	public Commodity(int result, String msg) {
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
	public List<CommodityInfo> getCommodity() {
		return commodity;
	}
}
