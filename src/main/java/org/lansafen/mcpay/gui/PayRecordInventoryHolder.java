/*
 * Holds one page of a player's purchase records for the record screen and serves as its
 * InventoryHolder. Both constructors store the player before calling update, because update
 * queries Api.getBuyTrade by that player's name. payInv optionally keeps the inventory passed in
 * when the screen is reopened.
 */
package org.lansafen.mcpay.gui;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.lansafen.mcpay.Api;
import org.lansafen.mcpay.util.json.BuyTrade;

/**
 * inv holder
 */
public class PayRecordInventoryHolder implements InventoryHolder{
	private Inventory inv = null;
	/**
	 * 原玩家
	 */
	private Player p = null;
	/**
	 * 原inv(用于重新更新)
	 */
	public Inventory payInv = null;
	/**
	 * 记录总数
	 */
	public int total_amount = 0;
	/**
	 * 每页记录数
	 */
	public int page_amount = 36;
	/**
	 * 最大页码
	 */
	public int maxpage = 0;
	/**
	 * 当前页码
	 */
	public int page = 1;
	/**
	 * 当页订单信息
	 */
	public List<BuyTrade.Trade> trade = null;
	
	/**
	 * 程序是否获取数据成功
	 * (创建PayRecordInventoryHolder时会获取一遍数据)
	 */
	public boolean isSucceed = false;
	
	public PayRecordInventoryHolder(Player p) {
		this.p = p;
		//读取数据
		update();
	}
	
	public PayRecordInventoryHolder(Player p, Inventory payInv) {
		this.p = p;
		this.payInv = payInv;
		//读取数据
		update();
	}

	@Override
	public Inventory getInventory() {
		return inv;
	}

	public void setInventory(Inventory inv) {
		this.inv = inv;
	}
	
	/**
	 * Uses the current page and page_amount, so set page before calling this to load another page.
	 */
	public void update() {
		//获取数据
		BuyTrade result = Api.getBuyTrade(page, page_amount, p.getName());
		// Result 0 marks failure and keeps earlier data; codes other than 0 and 1 leave every
		// field as it was.
		if(result.getResult()==0) {
			isSucceed = false;
			return;
		} else if(result.getResult()==1) {
			total_amount = result.getTotalAmount();
			maxpage = result.getMaxPage();
			trade = result.getTrade();
			isSucceed = true;
		}
	}
}
