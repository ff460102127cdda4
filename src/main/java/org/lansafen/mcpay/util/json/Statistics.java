/*
 * Statistics reply: result code, message, and amount and money, both kept as strings.
 */
package org.lansafen.mcpay.util.json;

public class Statistics {
	private int result;
	private String msg;
	private String amount;
	private String money;
	
	public int getResult() {
		return result;
	}
	public String getMsg() {
		return msg;
	}
	public String getAmount() {
		return amount;
	}
	public String getMoney() {
		return money;
	}
}
