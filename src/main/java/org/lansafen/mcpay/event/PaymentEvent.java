package org.lansafen.mcpay.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * 支付事件
 */
public class PaymentEvent extends Event{
	/**
	 * Bukkit finds listeners through the static getHandlerList, so it and getHandlers must return
	 * this one shared list.
	 */
	private static final HandlerList handlers = new HandlerList();
	
	/**
	 * Any field may be null from the constructor. Each getter turns null into "", so listeners
	 * need no null checks. Price stays a string and is never parsed here.
	 */
	private String plugin = null;
	private String order_on = null;
	private String player_name = null;
	private String commodity_name = null;
	private String price = null;
	
	/**
	 * 支付已完成事件
	 * @param plugin 执行插件
	 * @param order_on 订单号
	 * @param player_name 玩家名字
	 * @param commodity_name 商品名称
	 * @param price 售价
	 */
	public PaymentEvent(String plugin, String order_on, String player_name, String commodity_name, String price) {
		this.plugin = plugin;
		this.order_on = order_on;
		this.player_name = player_name;
		this.commodity_name = commodity_name;
		this.price = price;
	}
	
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}
	
	/**
	 * 获取执行插件
	 * @return (为null时返回 "")
	 */
	public String getPlugin() {
		if(plugin!=null) {
			return plugin;
		} else {
			return "";
		}
	}
	
	/**
	 * 获取订单号
	 * @return (为null时返回 "")
	 */
	public String getOrderOn() {
		if(order_on!=null) {
			return order_on;
		} else {
			return "";
		}
	}
	
	/**
	 * 获取玩家名字
	 * @return (为null时返回 "")
	 */
	public String getPlayerName() {
		if(player_name!=null) {
			return player_name;
		} else {
			return "";
		}
	}
	
	/**
	 * 获取商品名称
	 * @return (为null时返回 "")
	 */
	public String getCommodityName() {
		if(commodity_name!=null) {
			return commodity_name;
		} else {
			return "";
		}
	}
	
	/**
	 * 获取售价
	 * @return (为null时返回 "")
	 */
	public String getPrice() {
		if(price!=null) {
			return price;
		} else {
			return "";
		}
	}
	
}
