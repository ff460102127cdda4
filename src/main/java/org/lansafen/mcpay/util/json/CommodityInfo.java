/*
 * Holds one commodity's id, name, price and introduction, along with a result code and message
 * when it comes from a single-commodity reply.
 */
package org.lansafen.mcpay.util.json;

/**
 * 商品信息(也用于解析/commodity_info返回的数据)
 */
public class CommodityInfo {
	private int result;
	private String msg;
	private String id;
	private String name;
	private String price;
	private String introduce;
	
	/**
	 * Leaves result at 0 and msg null; price stays text, for example "6.00".
	 */
	public CommodityInfo(String id, String name, String price, String introduce) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.introduce = introduce;
	}
	
	public int getResult() {
		return result;
	}
	public String getMsg() {
		return msg;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}
	public String getIntroduce() {
		return introduce;
	}
}
