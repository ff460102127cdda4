/*
 * Owner of the commodity detail screen, carrying the chosen CommodityInfo and, optionally, an
 * earlier inventory. Unlike the other holders it fetches nothing.
 */
package org.lansafen.mcpay.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.lansafen.mcpay.util.json.CommodityInfo;

/**
 * inv holder
 */
public class PaymentInventoryHolder implements InventoryHolder {
	private Inventory inv = null;
	private CommodityInfo commodity = null;
	/**
	 * 更新用(原PayInv)
	 */
	private Inventory payInv = null;
	
	public PaymentInventoryHolder(CommodityInfo commodity) {
		this.commodity = commodity;
	}
	
	/**
	 * payInv stays null when the one-argument constructor is used.
	 */
	public PaymentInventoryHolder(CommodityInfo commodity, Inventory payInv) {
		this.commodity = commodity;
		this.payInv = payInv;
	}

	@Override
	public Inventory getInventory() {
		return inv;
	}

	public void setInventory(Inventory inv) {
		this.inv = inv;
	}
	
	public CommodityInfo getCommodity() {
		return commodity;
	}

	public Inventory getPayInv() {
		return payInv;
	}

}
