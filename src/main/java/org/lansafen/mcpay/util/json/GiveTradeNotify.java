/*
 * Notification reply holding only a result code and message.
 */
package org.lansafen.mcpay.util.json;

public class GiveTradeNotify {
	private int result;
	private String msg;
	
	public int getResult() {
		return result;
	}
	public String getMsg() {
		return msg;
	}
}
