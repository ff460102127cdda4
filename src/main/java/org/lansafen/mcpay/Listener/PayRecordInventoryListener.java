/*
 * Draws a paged chest view of payment records for inventories held by PayRecordInventoryHolder and
 * handles clicks on it. When the view opens, the holder must already report isSucceed, or the open
 * is cancelled. Otherwise a border and a back/close button are drawn, and createTradeAndPage fills
 * slots 9–44 and the bottom-row controls. Clicking slot 46 or 52 changes holder.page, runs
 * holder.update() off the main thread, then clears and redraws on the main thread. The holder's
 * page, maxpage, trade list and isSucceed are the state both handlers share.
 */
package org.lansafen.mcpay.Listener;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.lansafen.mcpay.McPay;
import org.lansafen.mcpay.gui.PayRecordInventoryHolder;
import org.lansafen.mcpay.util.Base;
import org.lansafen.mcpay.util.json.BuyTrade;

public class PayRecordInventoryListener implements Listener {
	/**
	 * Maps the index of each trade to its inventory slot, so holder.trade may hold at most 36
	 * entries per page.
	 */
	private int[] recordSlots = new int[36];//记录的槽位

	private McPay main;

	public PayRecordInventoryListener(McPay main) {
		this.main = main;
		// Fills recordSlots with 9..44, the rows between the top frame (0–8) and the bottom
		// controls (45–53).
		int index = 0;
		for(int x=9;x<45;x++){
			recordSlots[index] = x;
			index++;
		}
	}

	@EventHandler
	public void onInventoryOpenEvent(InventoryOpenEvent e) {
		// Assumes only players open this view.
		final Player p = (Player)e.getPlayer();
		Inventory inv = e.getInventory();
		if (inv.getHolder() instanceof PayRecordInventoryHolder) {

			final PayRecordInventoryHolder holder = ((PayRecordInventoryHolder) inv.getHolder());

			// update() already ran before opening; if it failed, the view is never shown.
			if(!holder.isSucceed) {//不是初始化成功
				e.setCancelled(true);
				p.sendMessage("§c数据请求失败");
				return;
			}
			ItemStack item = null;
			// 1.13+ uses the flattened material, 1.7–1.12 uses the stained pane with data value
			// 15, and older versions use plain glass pane.
			if (Base.compareVersion(McPay.getVersion(), "1.13") >= 0) {
				item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
			} else if (Base.compareVersion(McPay.getVersion(), "1.7") >= 0) {
				item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 15);
			} else {
				item = new ItemStack(Material.THIN_GLASS);
			}
			ItemMeta itemM = item.getItemMeta();
			itemM.setDisplayName("§a");
			item.setItemMeta(itemM);
			// Slot 8 is skipped for the button, and 46, 49 and 52 are left for the previous arrow,
			// page counter and next arrow.
			inv.setItem(0, item);
			inv.setItem(1, item);
			inv.setItem(2, item);
			inv.setItem(3, item);
			inv.setItem(4, item);
			inv.setItem(5, item);
			inv.setItem(6, item);
			inv.setItem(7, item);
			inv.setItem(45, item);
			inv.setItem(47, item);
			inv.setItem(48, item);
			inv.setItem(50, item);
			inv.setItem(51, item);
			inv.setItem(53, item);
			if (Base.compareVersion(McPay.getVersion(), "1.13") >= 0) {
				item = new ItemStack(Material.RED_STAINED_GLASS_PANE);
			} else if (Base.compareVersion(McPay.getVersion(), "1.7") >= 0) {
				item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
			} else {
				item = new ItemStack(Material.IRON_FENCE);
			}
			itemM = item.getItemMeta();
			// "Back" is shown only when there is a payment inventory to return to; the click on
			// slot 8 reopens it.
			if (holder.payInv != null) {
				itemM.setDisplayName("§c返回");
			} else {
				itemM.setDisplayName("§c关闭");
			}
			item.setItemMeta(itemM);
			inv.setItem(8, item);
			createTradeAndPage(holder);
		}

	}



	@EventHandler
	public void onInventoryClickEvent(InventoryClickEvent e) {
		final Player p = (Player)e.getWhoClicked();
		Inventory inv = e.getInventory();
		if (inv.getHolder() instanceof PayRecordInventoryHolder) {
			// Every click is cancelled so no item can be moved in or out.
			e.setCancelled(true);

			// Above 1.8, clicks in the player's own inventory are dropped via getClickedInventory;
			// older versions compare the raw slot against the top inventory's size instead.
			if(Base.compareVersion(McPay.getVersion(),"1.8")>0) {
				if(e.getClickedInventory()!=null) {
					if (!(e.getClickedInventory().getHolder() instanceof PayRecordInventoryHolder)) {
						return;
					}
				}

			}else {
				if (e.getRawSlot() > (inv.getSize() - 1)) {
					// On 1.7.2 and below, the same inventory is closed and reopened after the
					// cancelled click.
					if (Base.compareVersion(McPay.getVersion(), "1.7.2") <= 0) {
						p.closeInventory();
						p.openInventory(e.getInventory());
					}
					return;
				}
			}
			final PayRecordInventoryHolder holder = ((PayRecordInventoryHolder) inv.getHolder());

			if(!holder.isSucceed) {//不是初始化成功
				return;
			}

			if(e.getSlot()==8) {
				if (holder.payInv != null) {
					p.closeInventory();
					p.openInventory(holder.payInv);
				} else {
					p.closeInventory();
				}
			}else if(e.getSlot()==46){//点击上一页
				if (Base.compareVersion(McPay.getVersion(), "1.7.2") <= 0) {
					p.closeInventory();
					p.openInventory(e.getInventory());
				}

				// On page 1 nothing is fetched, since 1 > 1 fails.
				if(holder.page>1){//上一页
					// The page changes before update() so that update() loads the new page.
					holder.page--;
					// update() runs off the main thread, and the redraw is posted back with
					// runTask because Bukkit inventories must be changed on the main thread.
					Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable() {
						@Override
						public void run() {
							holder.update();
							Bukkit.getScheduler().runTask(main, new Runnable() {
								@Override
								public void run() {
									if(holder.isSucceed) {
										// Clearing first removes records left over from a longer
										// previous page.
										clearTradeAndPage(inv);
										createTradeAndPage(holder);
									}else {
										p.closeInventory();
										p.sendMessage("§c数据请求失败");
									}


								}
							});
						}
					});
				}
			}else if(e.getSlot()==52){//点击下一页
				if (Base.compareVersion(McPay.getVersion(), "1.7.2") <= 0) {
					p.closeInventory();
					p.openInventory(e.getInventory());
				}

				// For example, with maxpage 3 and page 3 the difference is 0, so there is no next
				// page.
				if(holder.maxpage-holder.page>0){//下一页
					holder.page++;
					Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable() {
						@Override
						public void run() {
							holder.update();
							Bukkit.getScheduler().runTask(main, new Runnable() {
								@Override
								public void run() {
									if(holder.isSucceed) {
										clearTradeAndPage(inv);
										createTradeAndPage(holder);
									}else {
										p.closeInventory();
										p.sendMessage("§c数据请求失败");
									}
								}
							});
						}
					});
				}
			}else {
				if (Base.compareVersion(McPay.getVersion(), "1.7.2") <= 0) {
					p.closeInventory();
					p.openInventory(e.getInventory());
				}
			}
			// Resyncs the client after the cancelled click.
			p.updateInventory();
		}
	}



	/**
	 * Empties the record slots and the three control slots; the frame and slot 8 stay.
	 */
	public void clearTradeAndPage(Inventory inv) {

		for(int x=0;x<recordSlots.length;x++) {
			inv.setItem(recordSlots[x], null);
		}

		inv.setItem(46, null);
		inv.setItem(49, null);
		inv.setItem(52, null);
	}


	/**
	 * Writes to holder.getInventory(), the same inventory the click handler clears.
	 */
	public void createTradeAndPage(PayRecordInventoryHolder holder) {
		Inventory inv = holder.getInventory();
		ItemStack item = null;
		ItemMeta itemM = null;

		//上一页图标
		if(holder.page>1) {//上一页
			item = new ItemStack(Material.ARROW);
			itemM = item.getItemMeta();
			itemM.setDisplayName("§f§l上一页");
			item.setItemMeta(itemM);
		}else {//无
			if (Base.compareVersion(McPay.getVersion(), "1.13") >= 0) {
				item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
			} else if (Base.compareVersion(McPay.getVersion(), "1.7") >= 0) {
				item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 15);
			} else {
				item = new ItemStack(Material.THIN_GLASS);
			}
			itemM = item.getItemMeta();
			itemM.setDisplayName("§a");
			item.setItemMeta(itemM);
		}
		inv.setItem(46,item);

		//下一页图标
		if(holder.maxpage-holder.page>0) {//存在下一页
			item = new ItemStack(Material.ARROW);
			itemM = item.getItemMeta();
			itemM.setDisplayName("§f§l下一页");
			item.setItemMeta(itemM);
		}else {//无
			if (Base.compareVersion(McPay.getVersion(), "1.13") >= 0) {
				item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
			} else if (Base.compareVersion(McPay.getVersion(), "1.7") >= 0) {
				item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 15);
			} else {
				item = new ItemStack(Material.THIN_GLASS);
			}
			itemM = item.getItemMeta();
			itemM.setDisplayName("§a");
			item.setItemMeta(itemM);
		}
		inv.setItem(52,item);

		//创建当前页数图标
		item = new ItemStack(Material.ANVIL,holder.page);
		itemM = item.getItemMeta();
		itemM.setDisplayName("§f§l"+holder.page+" / "+holder.maxpage);
		item.setItemMeta(itemM);
		inv.setItem(49, item);


		// Trades fill recordSlots in list order; slots past the last trade stay empty after
		// clearing.
		for(int x=0;x<holder.trade.size();x++) {
			BuyTrade.Trade trade = holder.trade.get(x);

			// Uses the commodity's configured item, or paper when there is none.
			item = Base.getCommodityItem(trade.getCommodityId());
			if(item==null) {//不存在
				item = new ItemStack(Material.PAPER);
			}
			itemM = item.getItemMeta();
			itemM.setDisplayName("§b§l"+trade.getCommodityName());
			List<String> lore = new ArrayList<String>();

			String payment = trade.getPayment();
			// Maps the known payment codes to display names; any other code, including null, shows
			// "?".
			if("ALIPAY".equals(payment)) {
				payment = "支付宝";
			}else if("WEIXINPAY".equals(payment)) {
				payment = "微信";
			}else if("QQPAY".equals(payment)) {
				payment = "QQ钱包";
			}else {
				payment = "?";
			}

			lore.add("§a支付方式: §c"+payment);
			lore.add("§a订单号: §c"+trade.getOrderOn());
			lore.add("§a订单创建时间: §c"+trade.getTime());
			lore.add("§a支付金额: §c"+trade.getPrice());

			lore.add("§a状态: §c"+trade.getStatus());
			itemM.setLore(lore);
			item.setItemMeta(itemM);

			inv.setItem(recordSlots[x], item);

		}


	}



}
