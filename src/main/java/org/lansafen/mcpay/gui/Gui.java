/*
 * Opens three kinds of chest screens for a player: the paged commodity list, the payment detail
 * for one commodity, and the player's purchase record. Each method builds its holder inside an
 * async scheduler task, so holder constructors that query Api run off the server thread. It then
 * hops back to the main thread with runTask to create the inventory, attach it to the holder,
 * close the player's current view and open the new one. The holder is passed to createInventory as
 * its owner, and setInventory must run before openInventory so that getInventory returns the shown
 * inventory. Titles come from config with & turned into §, passed through titleCutStr.
 */
package org.lansafen.mcpay.gui;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.lansafen.mcpay.McPay;
import org.lansafen.mcpay.util.Base;
import org.lansafen.mcpay.util.json.CommodityInfo;

/**
 * 用于创建并打开Gui
 */
public class Gui {
	/**
	 * Plugin instance read from the static McPay.main at construction, used as the owning plugin
	 * for every scheduler task below.
	 */
	private McPay main = null;
	
	public Gui() {
		main = McPay.main;
	}
	
	/**
	 * 打开购买商品gui
	 * @param p 执行主机玩家
	 * @param page gui的页码index(初始页为1)
	 */
	public void openGui(final Player p, final int page) {
		// Async because the PayInventoryHolder constructor calls Api.getCommodity.
		Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable() {
			
			@Override
			public void run() {
				//异步
				final PayInventoryHolder holder = new PayInventoryHolder();
				// The constructor loaded page 1, so any other page is loaded here.
				if (holder.page != page) {
					holder.page = page;
					// Example: openGui(p, 3) makes two Api calls, one for page 1 in the
					// constructor and one here for page 3, whose results overwrite total_amount,
					// maxpage and commodity; openGui(p, 1) makes only the first call.
					holder.update();
				}
				// Inventory creation and opening are done on the main thread; the holder is final
				// so this inner task can capture it.
				Bukkit.getScheduler().runTask(main, new Runnable() {
					
					@Override
					public void run() {
						//同步
						//创建GUI
						Inventory inv = Bukkit.createInventory(holder, 54, titleCutStr(main.getConfig().getString("invgui.title").replace("&", "§")));
						//更新BuyInventory inventory
						holder.setInventory(inv);
						//开启GUI
						p.closeInventory();
						p.openInventory(inv);
					}
				});
			}
		});
	}
	
	/**
	 * 打开商品购买信息gui
	 * @param p 执行主机玩家
	 * @param commodity 商品信息(CommodityInfo)
	 */
	public void openGuiInfo(final Player p, final CommodityInfo commodity) {
		// PaymentInventoryHolder's constructor only stores the commodity, but the same
		// async-then-sync hop is kept.
		Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable() {
			
			@Override
			public void run() {
				//异步
				final PaymentInventoryHolder holder = new PaymentInventoryHolder(commodity);
				// Title is the config title plus the commodity name; 45 slots make five rows.
				Bukkit.getScheduler().runTask(main, new Runnable() {
					
					@Override
					public void run() {
						//同步
						//创建GUI
						Inventory inv = Bukkit.createInventory(holder, 45, titleCutStr(main.getConfig().getString("invgui.title").replace("&", "§") + " §8§l- §a§l" + commodity.getName()));
						//更新inventory
						holder.setInventory(inv);
						
						//开启GUI
						p.closeInventory();
						p.openInventory(inv);
					}
				});
			}
		});
	}
	
	/**
	 * 重新更新打开商品购买信息gui
	 * @param p 执行主机玩家
	 * @param commodity 商品信息(CommodityInfo)
	 * @param payInv 更新的inv
	 */
	public void openGuiInfo(final Player p, final CommodityInfo commodity, final Inventory payInv) {
		// Same as the two-argument version, except payInv is kept in the holder and exposed
		// through getPayInv.
		Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable() {
			
			@Override
			public void run() {
				//异步
				final PaymentInventoryHolder holder = new PaymentInventoryHolder(commodity, payInv);
				Bukkit.getScheduler().runTask(main, new Runnable() {
					
					@Override
					public void run() {
						//同步
						//创建GUI
						Inventory inv = Bukkit.createInventory(holder, 45, titleCutStr(main.getConfig().getString("invgui.title").replace("&", "§") + " §8§l- §a§l" + commodity.getName()));
						//更新inventory
						holder.setInventory(inv);
						
						//开启GUI
						p.closeInventory();
						p.openInventory(inv);
					}
				});
			}
		});
	}
	
	/**
	 * 打开购买记录gui
	 * @param p 执行主机玩家
	 */
	public void openGuiRecord(final Player p) {
		// The record holder's constructor loads page 1 of this player's records through
		// Api.getBuyTrade, keyed by the player's name.
		Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable() {
			
			@Override
			public void run() {
				//异步
				final PayRecordInventoryHolder holder = new PayRecordInventoryHolder(p);
				Bukkit.getScheduler().runTask(main, new Runnable() {
					
					@Override
					public void run() {
						//同步
						//创建GUI
						Inventory inv = Bukkit.createInventory(holder, 54, titleCutStr(main.getConfig().getString("recordgui.title").replace("&", "§")));
						//更新inventory
						holder.setInventory(inv);
						
						//开启GUI
						p.closeInventory();
						p.openInventory(inv);
					}
				});
			}
		});
	}
	
	/**
	 * 重新更新打开户购买记录gui
	 * @param p 执行主机玩家
	 * @param payInv 更新的inv
	 */
	public void openGuiRecord(final Player p, final Inventory payInv) {
		// Same as openGuiRecord(p), with payInv kept in the new holder.
		Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable() {
			
			@Override
			public void run() {
				//异步
				final PayRecordInventoryHolder holder = new PayRecordInventoryHolder(p, payInv);
				Bukkit.getScheduler().runTask(main, new Runnable() {
					
					@Override
					public void run() {
						//同步
						//创建GUI
						Inventory inv = Bukkit.createInventory(holder, 54, titleCutStr(main.getConfig().getString("recordgui.title").replace("&", "§")));
						//更新inventory
						holder.setInventory(inv);
						
						//开启GUI
						p.closeInventory();
						p.openInventory(inv);
					}
				});
			}
		});
	}
	
	/**
	 * 创建inventory使用, 1.12以下版本标题(String)最多支持32个字符, 超过会出现错误
	 * @param str 标题
	 * @return 处理后的标题
	 */
	public String titleCutStr(String str) {
		//判断版本
		if(Base.compareVersion(McPay.getVersion(), "1.12")<0) {
			//小于1.12
			return Base.cutStr(str, 32);
		}
		// When Base.compareVersion ranks McPay.getVersion() below "1.12" (a negative result), the
		// title is cut to 32 characters by Base.cutStr; a result of 0 or above returns it
		// unchanged.
		return str;
	}
}
