/*
 * Each run does two jobs. When McPay.catServerBug is set, it counts down the per-player GuiTrade
 * timers and expires the ones that reach zero. It then takes up to ten queued GiveTrade.Trade
 * orders from AsyncRunable.trade and confirms each with the give_trade_notify endpoint. Only when
 * the endpoint returns a non-zero result does it deliver the order: it runs commands, grants
 * PlayerPoints and Vault currency, saves a per-order log under giveLog.<order>, messages the
 * player and fires a PaymentEvent. getPlayerInfo stamps each log step with the player's status and
 * balances.
 */
package org.lansafen.mcpay;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.lansafen.mcpay.event.PaymentEvent;
import org.lansafen.mcpay.util.Http;
import org.lansafen.mcpay.util.json.GiveTrade;
import org.lansafen.mcpay.util.json.GiveTradeNotify;

public class TaskRunable implements Runnable{

	/**
	 * Read once when the task is constructed, so McPay.main must already be assigned by then.
	 */
	private McPay main = McPay.main;
	
	@Override
	public void run() {	
		if (McPay.catServerBug){	
			Player p;
			// Iterates over a copy of the keys because entries are removed from the map inside the
			// loop.
			for (String i :new ArrayList<String>(main.getTradePlayer().keySet())){
				GuiTrade trade = main.getTradePlayer().get(i);
				// An entry for an offline player is dropped without touching any inventory.
				if (Bukkit.getPlayerExact(i) == null){
					main.getTradePlayer().remove(i);
					continue;
				}
				// Time falls by one per run: an entry with time 2 is decremented on two runs and
				// expires on the third.
				if (trade.time > 0){
					main.getTradePlayer().get(i).time = main.getTradePlayer().get(i).time - 1;
				}else{
					p = Bukkit.getPlayerExact(i);	
					// Slot 4 is cleared first, so it ends up empty when no item was stored for the
					// trade.
					p.getInventory().setItem(4, null);
					if (main.getTradePlayer().get(p.getName()).item != null){
					p.getInventory().setItem(4, main.getTradePlayer().get(p.getName()).item);
					}
					main.getTradePlayer().remove(p.getName());
					p.sendMessage("§c给你的支付时间已经过了！");
				}
				
			}
		}
		
		// At most ten orders are handled per run; the size check inside makes the extra iterations
		// do nothing once the queue is empty.
		for (int x = 0;x < 10;x++){
			if (AsyncRunable.trade.size() > 0){
				// Orders are taken from the head of the list and removed before delivery, so a
				// skipped or failed order is not put back.
				GiveTrade.Trade trade = AsyncRunable.trade.get(0);	
				AsyncRunable.trade.remove(0);
				
				if (Bukkit.getPlayerExact(trade.player_name) == null){
					continue;
				}
				
				Player p = Bukkit.getPlayerExact(trade.player_name);
				
				Map<String, String> data = new HashMap<String, String>();
				data.put("sid", main.getConfig().getString("commercial_tenant.sid"));
				data.put("key", main.getConfig().getString("commercial_tenant.key"));
				data.put("api_versions", main.api_versions);
				data.put("order_on", trade.order_on);
		
				String json = Http.httpURLConnectionPOST(main.apiLocation+"/give_trade_notify", data);
				// Returning ends the whole run, which leaves later orders queued and skips the
				// start-flag update below.
				if (json == null){
					Bukkit.getLogger().info("====== McPay > 异常 ======");
					Bukkit.getLogger().info("> 订单号: " + trade.order_on);
					Bukkit.getLogger().info("> 发货失败！");
					Bukkit.getLogger().info("> 请求数据失败");
					Bukkit.getLogger().info("====== McPay > 完毕 ======");
					return;
				}
				
				GiveTradeNotify result = new Gson().fromJson(json, GiveTradeNotify.class);
				
				// A result of 0 means the endpoint refused the order, so nothing is granted for
				// it.
				if (result.getResult() == 0){
					Bukkit.getLogger().info("====== McPay > 异常 ======");
					Bukkit.getLogger().info("> 订单号: " + trade.order_on);
					Bukkit.getLogger().info("> 发货失败！");
					Bukkit.getLogger().info("> " + result.getMsg());
					Bukkit.getLogger().info("====== McPay > 完毕 ======");
					return;
				}
				
				ArrayList<String> log = new ArrayList<String>();
				
				log.add("目标玩家："+trade.player_name);
				
				log.add("1.执行命令");
				if (trade.cmd != null){
					// cmd holds several console commands joined by §. For example, "give %player%
					// apple§say hi" for player Steve runs "give Steve apple" and then "say hi".
					for (String cmd : trade.cmd.split("§")){
						String cmds = cmd.replace("%player%", trade.player_name);
						log.add( "正在准备指令命令（"+cmds+"）玩家信息："+getPlayerInfo(trade.player_name));
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", trade.player_name));
						log.add("命令已执行 玩家信息："+getPlayerInfo(trade.player_name));
					} // 有命令就执行命令
				}else{
					log.add("该商品无需执行命令");
				}
				
				log.add("2.给予PlayerPoints货币");
				try{
					// The amount is a string parsed by Integer.valueOf; a non-numeric value throws
					// and is recorded by the Throwable branch.
					if (trade.playerpoints != null){ // 给予PlayerPoints货币
						if (Bukkit.getPluginManager().getPlugin("PlayerPoints") != null){
							if (main.getPointsApi() != null){
								log.add("正在准备给予数量为"+trade.playerpoints+"的货币 玩家信息："+getPlayerInfo(trade.player_name));
								main.getPointsApi().give(trade.player_name, Integer.valueOf(trade.playerpoints));
								log.add("给予完成 玩家信息："+getPlayerInfo(trade.player_name));
							}else{
								log.add("PlayerPoints兼容失败");
							}
						}else{
							log.add("PlayerPoints未安装");
						}
					}else{
						log.add("该商品无需给予PlayerPoints货币");
					}
					
				}catch(NoSuchMethodError e){
					log.add(" PlayerPoints发货处理失败(版本过高，请尝试使用低版本)");
					e.printStackTrace();
				}
				catch(Throwable t){
					log.add(" PlayerPoints发货处理失败(未知异常: "+t.getMessage()+")");
					t.printStackTrace();
				}
				
				log.add("3.给予Valut货币");
				try{
					if (trade.vault != null){ // 给予Vault货币
						if (Bukkit.getPluginManager().getPlugin("Vault") != null){
							if (main.getEconomy() != null){
								log.add("正在准备给予数量为"+trade.vault+"的货币 玩家信息："+getPlayerInfo(trade.player_name));
								if (p != null){
									main.getEconomy().depositPlayer(p, Double.valueOf(trade.vault));
								}else{
									main.getEconomy().depositPlayer(trade.player_name, Double.valueOf(trade.vault));
								}
								log.add("给予完成 玩家信息："+getPlayerInfo(trade.player_name));
							}else{
								log.add("Valut兼容失败");
							}
						}else{
							log.add("Valut未安装");
						}
					}else{
						log.add("该商品无需给予Valut货币");
					}
				}catch(Throwable t){
					log.add(" Valut发货处理失败(未知异常: "+t.getMessage()+")");
					t.printStackTrace();
				}
				
				log.add("发货完成");
				
				try {
					// If a log already exists for this order number, the new lines are appended
					// after the old ones and a duplicate-delivery warning is logged.
					if (main.getData().contains("giveLog."+trade.order_on)){
						Bukkit.getLogger().info("[McPay] 注意！ 插件可能出现了重复发货，请查看发货日志，订单号:"+trade.order_on);
						List<String> oldLog = main.getData().getStringList("giveLog."+trade.order_on);
						oldLog.addAll(log);
					
						main.getData().set("giveLog."+trade.order_on, oldLog);
					}else{
						main.getData().set("giveLog."+trade.order_on, log);
					}
					// The data store is saved after every delivered order, not once per run.
					main.saveData();
				}catch(Throwable t){
					Bukkit.getLogger().info("[McPay] 日志保存错误(未知异常: "+t.getMessage()+")");
					t.printStackTrace();
				}
				
				if (main.getConfig().getBoolean("givemsg.enable")){
					String str = null;
					
					// The configured lines are joined with newlines. For example, ["&aThanks",
					// "for %commodity%"] becomes "§aThanks\nfor " followed by the commodity name.
					for(String i :main.getConfig().getStringList("givemsg.msg")){
						if (str == null){
							str = i;
						}else{
							str = str + "\n" + i;
						}
					}
					
					if (str != null){
						p.sendMessage(str.replace("&","§").replace("%commodity%", trade.commodity_name));
					}
				}
				
				// The event is fired only after commands, currency, the log and the message, so
				// listeners see a completed delivery.
				PaymentEvent paymentEvent = new PaymentEvent(trade.plugin, trade.order_on, trade.player_name, trade.commodity_name, trade.price);
				Bukkit.getServer().getPluginManager().callEvent(paymentEvent);
				
			}
			// When the queue is empty, start is cleared.
			if (AsyncRunable.trade.size() == 0){
				AsyncRunable.start = false;
			}
		}
				
	}
	
	/**
	 * Returns 在线 or 离线, followed by the PlayerPoints and Vault balances or the reason either is
	 * unavailable. Each part has its own try, so one failure still leaves the other parts in the
	 * text; it is called before and after each grant so the log shows the balance change.
	 */
	public String getPlayerInfo(String playerName){
		String msg = "";
		
		try{
			if (Bukkit.getPlayerExact(playerName) != null){
				msg = "在线";
			}else{
				msg = "离线";
			}
		}catch (Throwable t){
			// msg is still empty here, so the error text starts the result.
			msg += "玩家在线状态获取失败(未知异常:"+t.getMessage()+")";
			t.printStackTrace();
		}
 		
		
		try{
			if (Bukkit.getPluginManager().getPlugin("PlayerPoints") != null){
				if (main.getPointsApi() != null){
					msg += " PlayerPoints余额: " + main.getPointsApi().look(playerName);
				}else{
					msg += " PlayerPoints兼容失败";
				}
			}else{
				msg += " PlayerPoints未安装";
			}
		}catch(NoSuchMethodError e){
			msg += " PlayerPoints余额获取失败(版本过高，请尝试使用低版本)";
			e.printStackTrace();
		}catch(Throwable t){
			msg += " PlayerPoints余额获取失败(未知异常: "+t.getMessage()+")";
			t.printStackTrace();
		}
 		
		try{
			if (Bukkit.getPluginManager().getPlugin("Vault") != null){
				if (main.getEconomy() != null){
					msg += " ValutEconomy余额: " +main.getEconomy().getBalance(playerName);
				}else{
					msg += " Valut兼容失败";
				}
			}else{
				msg += " Valut未安装";
			}
		} catch(Throwable t){
			msg += " ValutEconomy余额获取失败(未知异常: "+t.getMessage()+")";
			t.printStackTrace();
		}
		
		return msg;
	}
	
}
