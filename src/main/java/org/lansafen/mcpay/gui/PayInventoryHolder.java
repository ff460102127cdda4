/*
 * Holds one page of commodity data for the purchase list screen and serves as that screen's
 * InventoryHolder. The constructor loads page 1; to show another page, callers set page and call
 * update again.
 */
package org.lansafen.mcpay.gui;

import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.lansafen.mcpay.Api;
import org.lansafen.mcpay.util.json.Commodity;
import org.lansafen.mcpay.util.json.CommodityInfo;

/**
 * inv holder
 */
public class PayInventoryHolder implements InventoryHolder{
	private Inventory inv = null;
	/**
	 * 商品总数
	 */
	public int total_amount = 0;
	/**
	 * 每页商品数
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
	 * 当页商品信息
	 */
	public List<CommodityInfo> commodity = null;
	
	/**
	 * 程序是否获取数据成功
	 * (创建PayInventoryHolder时会获取一遍数据)
	 */
	public boolean isSucceed = false;
	
	/**
	 * Calls update at once, so page 1 with 36 items is queried during construction.
	 */
	public PayInventoryHolder() {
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
	 * 用于更新数据
	 */
	public void update() {
		//获取数据
		Commodity commodityResult = Api.getCommodity(page, page_amount);
		// Result 0 sets isSucceed false and keeps any earlier data; a result other than 0 or 1
		// changes nothing, not even isSucceed.
		if(commodityResult.getResult()==0) {
			isSucceed = false;
			return;
		} else if(commodityResult.getResult()==1) {
			// Totals and page count are taken from the reply as given, not computed from
			// page_amount.
			total_amount = commodityResult.getTotalAmount();
			maxpage = commodityResult.getMaxPage();
			commodity = commodityResult.getCommodity();
			isSucceed = true;
		}
	}
	
	
	
}
