/*
 * Read-only purchase reply: result code, message, QR code data, order number, commodity name and
 * price, all strings except result.
 */
package org.lansafen.mcpay.util.json;

public class Buy {
	private int result;
	private String msg;
	private String qr_code;
	private String order_on;
	private String name;
	private String price;
	
	public int getResult() {
		return result;
	}
	public String getMsg() {
		return msg;
	}
	public String getQrCode() {
		return qr_code;
	}
	public String getOrderOn() {
		return order_on;
	}
	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}
}
