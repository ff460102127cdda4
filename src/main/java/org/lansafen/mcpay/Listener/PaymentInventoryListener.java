/*
 * Builds and runs a chest GUI for buying one commodity. When an inventory held by
 * PaymentInventoryHolder opens, it puts the commodity in slot 4, a back or close button in slot
 * 40, and three payment buttons in slots 20, 22 and 24. Clicks in that GUI are cancelled and
 * routed by raw slot. The payment buttons call Buy, which marks the player in payAwait and asks
 * for an order off the main thread. On success it returns to the main thread, puts a QR-code map
 * in hotbar slot 4 and registers a GuiTrade in main's trade map, which PlayerListener then uses to
 * guard the player.
 */
package org.lansafen.mcpay.Listener;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;
import org.lansafen.mcpay.Api;
import org.lansafen.mcpay.GuiTrade;
import org.lansafen.mcpay.McPay;
import org.lansafen.mcpay.gui.PaymentInventoryHolder;
import org.lansafen.mcpay.gui.QrCodeRenderer;
import org.lansafen.mcpay.util.Base;

public class PaymentInventoryListener implements Listener {
	
	/**
	 * Names of players whose payment request is still in flight. A name is added before the async
	 * task starts and removed when the request is done, or on quit or death in PlayerListener.
	 */
	public static List<String> payAwait = Collections.synchronizedList(new ArrayList<String>());
	private McPay main = null; // 实例化主类
	private int[] playerSlots = new int[36]; // 玩家容器的36个槽

	public PaymentInventoryListener(McPay main) {
		super();
		this.main = main;
		int index = 0;
		// Maps index 0..35 to 9..44, e.g. playerSlots[0] = 9 and playerSlots[35] = 44.
		for (int x = 9;x<45;x++){
			playerSlots[index] = x;
			index++;
		}
	}

	@EventHandler
	public void onInventoryOpenEvent(InventoryOpenEvent e) {
		Inventory inv = e.getInventory();
		if (inv.getHolder() instanceof PaymentInventoryHolder) {
			PaymentInventoryHolder holder = (PaymentInventoryHolder) inv.getHolder();

			// The commodity's own icon is used when Base returns one; a null result falls back to
			// an enchanted book.
			ItemStack item = Base.getCommodityItem(holder.getCommodity().getId());
			if (item==null) {
				item = new ItemStack(Material.ENCHANTED_BOOK);
			}
			ItemMeta itemM = item.getItemMeta();
			// "&" becomes the section sign so config colour codes work, and %commodity% and
			// %price% are filled from the holder's commodity.
			itemM.setDisplayName(main.getConfig().getString("invgui.commodity_name").replace("&", "§").replace("%commodity%", holder.getCommodity().getName()).replace("%price%", holder.getCommodity().getPrice()));
			List<String> lore = new ArrayList<String>();
			for (String line:main.getConfig().getStringList("invgui.commodity_lore")){
				lore.add(line.replace("&", "§").replace("%commodity%", holder.getCommodity().getName()).replace("%price%", holder.getCommodity().getPrice()));
			}
			String str = holder.getCommodity().getIntroduce().replace("&", "§");
			// The split uses the literal "[br]" marker, so an introduction of "a[br]b" adds the
			// two lore lines "a" and "b" after the config lore.
			String[] sourceStrArray = str.split("\\[br\\]");
			for (String i:sourceStrArray){
				lore.add(i);
			}
			itemM.setLore(lore);
			item.setItemMeta(itemM);
			inv.setItem(4, item);
			
			item = new ItemStack(Material.REDSTONE);
			itemM = item.getItemMeta();
			// A holder with a parent inventory gets a back label, otherwise a close label; the
			// click handler for slot 40 makes the same check.
			if (holder.getPayInv()!=null){
				itemM.setDisplayName("§c§l返回");
			}
			else{
				itemM.setDisplayName("§c§l关闭");
			}
			item.setItemMeta(itemM);
			inv.setItem(40, item);

			// From 1.13 each coloured pane is its own material; from 1.7 to 1.12 the colour is the
			// data value of STAINED_GLASS_PANE; below 1.7 carpet with the same data value is used.
			// Here 3 is light blue, for the ALIPAY button.
			if (Base.compareVersion(McPay.getVersion(), "1.13")>=0){
				item = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
			}
			else if (Base.compareVersion(McPay.getVersion(), "1.7")>=0){
				item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)3);
			}
			else{
				item = new ItemStack(Material.CARPET, 1, (short)3);
			}
			
			itemM = item.getItemMeta();
			itemM.setDisplayName("§b§l支付宝");
			lore = new ArrayList<String>();
			lore.add("§f确定并使用§b支付宝§f支付");
			itemM.setLore(lore);
			item.setItemMeta(itemM);
			inv.setItem(20, item);
			
			// Same version scheme with data value 5, for the WEIXINPAY button in slot 22.
			if (Base.compareVersion(McPay.getVersion(), "1.13")>=0){
				item = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
			}
			else if (Base.compareVersion(McPay.getVersion(), "1.7")>=0){
				item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)5);
			}
			else{
				item = new ItemStack(Material.CARPET, 1, (short)5);
			}
			itemM = item.getItemMeta();
			itemM.setDisplayName("§a§l微信支付");
			lore = new ArrayList<String>();
			lore.add("§f确定并使用§a微信§f支付");
			itemM.setLore(lore);
			item.setItemMeta(itemM);
			inv.setItem(22, item);
			
			// Same version scheme with data value 14, for the QQPAY button in slot 24.
			if (Base.compareVersion(McPay.getVersion(), "1.13")>=0){
				item = new ItemStack(Material.RED_STAINED_GLASS_PANE);
			}
			else if (Base.compareVersion(McPay.getVersion(), "1.7")>=0){
				item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)14);
			}
			else{
				item = new ItemStack(Material.CARPET, 1, (short)14);
			}
			itemM = item.getItemMeta();
			itemM.setDisplayName("§c§lQQ钱包");
			lore = new ArrayList<String>();
			lore.add("§f确定并使用§cQQ钱包§f支付");
			itemM.setLore(lore);
			item.setItemMeta(itemM);
			inv.setItem(24, item);
			
		}
	}

	@EventHandler
	public void onInventoryClickEvent(InventoryClickEvent e) throws Exception {
		Player p = (Player) e.getWhoClicked();
		Inventory inv = e.getInventory();
		if (inv.getHolder() instanceof PaymentInventoryHolder) {
			
			// Every click while this GUI is open is cancelled, so no item can be moved in or out,
			// even from the player's own inventory.
			e.setCancelled(true);
			// Above 1.8, getClickedInventory tells the two halves apart. On older versions raw
			// slots past the top inventory belong to the player's inventory; for a 45-slot GUI
			// that is raw slot 45 and up.
			if (Base.compareVersion(McPay.getVersion(), "1.8")>0){
				//非 点击下面
				if (e.getClickedInventory()!=null){
					if (!(e.getClickedInventory().getHolder() instanceof PaymentInventoryHolder)){
						return;
					}
				}
			}
			else{
				if (e.getRawSlot()>(inv.getSize()-1)){
					// At 1.7.2 or below, the same inventory is closed and reopened after a handled
					// click. The button branches below do the same.
					if (Base.compareVersion(McPay.getVersion(), "1.7.2")<=0){
						p.closeInventory();
						p.openInventory(e.getInventory());
					}
					return;
				}
			}
			

			PaymentInventoryHolder holder = (PaymentInventoryHolder) inv.getHolder();
				
			// Slot 40 goes back to the holder's parent inventory when there is one, otherwise it
			// just closes.
			if (e.getRawSlot() == 40) {
				if (holder.getPayInv()!=null){
					p.closeInventory();
					p.openInventory(holder.getPayInv());
				}
				else{
					p.closeInventory();
				}
			}
			else if (e.getRawSlot() == 20) {
				if (Base.compareVersion(McPay.getVersion(), "1.7.2")<=0){
					p.closeInventory();
					p.openInventory(e.getInventory());
				}
				// The payment code is passed to Api.Buy and checked again in Buy to choose the
				// name shown to the player.
				Buy("ALIPAY",holder,p);
			}
			else if (e.getRawSlot() == 22) {
				if (Base.compareVersion(McPay.getVersion(), "1.7.2")<=0){
					p.closeInventory();
					p.openInventory(e.getInventory());
				}
				Buy("WEIXINPAY",holder,p);
			}
			else if (e.getRawSlot() == 24) {
				if (Base.compareVersion(McPay.getVersion(), "1.7.2")<=0){
					p.closeInventory();
					p.openInventory(e.getInventory());
				}
				Buy("QQPAY",holder,p);
			}
			else{
				if (Base.compareVersion(McPay.getVersion(), "1.7.2")<=0){
					p.closeInventory();
					p.openInventory(e.getInventory());
				}
			}
			
		}
	}
	
	/**
	 * Rejects a player who already has a request pending, then closes the GUI. When
	 * McPay.catServerBug is set, it also rejects while any other request or QR trade is active.
	 * After that, the order is requested off the main thread.
	 */
	public void Buy(final String payment,final PaymentInventoryHolder holder,final Player p){
		// payAwait is a synchronized list, so each contains, add and remove is safe against the
		// async task below, but this check and the add further down are separate calls.
		if (payAwait.contains(p.getName())){
			p.sendMessage("§c正在请求中，请稍等");
			return;
		}
		// The GUI closes before the catServerBug check, so it also closes when that check turns
		// the request away.
		p.closeInventory();
		if ((payAwait.size()>0 || main.getTradePlayer().keySet().size()>0) && McPay.catServerBug){
			p.sendMessage("§c同一时间只能有一个玩家进行支付，请等待");
			p.sendMessage("§c或者您也可以前往网页商店 >>> www.payshop.example/shop/"+main.getConfig().getString("commercial_tenant.sid")+" 进行购买！");
			return;
		}

		p.sendMessage("§a正在等待服务器响应，请稍等...");
		// The name is added on the main thread before the task is scheduled, so a second click
		// before the task runs hits the guard above.
		payAwait.add(p.getName());
		// The map is created here on the main thread; its renderers are replaced once the QR image
		// arrives.
		final MapView view = Bukkit.createMap(p.getWorld());

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The network request runs on the async thread. The keys read from the result are
				// "result", "qr_code" and "order_on".
				Map<String,String> result = Api.Buy("McPay", payment, holder.getCommodity().getId(), p.getName());
				if (result.get("result")=="0"){
					p.sendMessage("§c请求失败，请稍后重试");
				}
				else if (result.get("result")=="1"){
					String qr_code = result.get("qr_code");
					BufferedImage image = null;
					// qr_code is read as a URL, and the image is downloaded on the async thread
					// before anything on the main thread changes.
					try (InputStream in = URI.create(qr_code).toURL().openStream()) {
						image = ImageIO.read(in);
					} catch (IOException e1) {
						// Without the QR image no map is given and no trade is registered.
						e1.printStackTrace();
						p.sendMessage("§c请求失败，请稍后重试");
						payAwait.remove(p.getName());
						return;
					}
					final QrCodeRenderer renderer = new QrCodeRenderer(image);
					// The map, the player's inventory and the trade map are changed on the main thread.
					Bukkit.getScheduler().runTask(main, new Runnable() {
						@Override
						public void run() {
							// Stays "?" if the payment code matches none of the three.
							String payment_string = "?";
							if (payment=="ALIPAY"){
								payment_string = "支付宝";
							}
							else if (payment=="WEIXINPAY"){
								payment_string = "微信";
							}
							else if (payment=="QQPAY"){
								payment_string = "QQ";
							}

							// Every existing renderer is removed so only the QR renderer draws on
							// this map.
							for (MapRenderer i:view.getRenderers()){
								view.removeRenderer(i);
							}
							view.addRenderer(renderer);

							// The item in hotbar slot 4 is saved before the map replaces it, and
							// GuiTrade keeps it so PlayerListener can put it back.
							ItemStack item = p.getInventory().getItem(4);
							ItemStack map;
							// From 1.13 the map id is set in MapMeta on FILLED_MAP; before that it
							// is the durability of MAP. PlayerListener finds the map by the same
							// rule.
							if (Base.compareVersion(McPay.getVersion(), "1.13")>=0){
								map = new ItemStack(Material.FILLED_MAP);
								MapMeta mm = (MapMeta) map.getItemMeta();
								mm.setMapId(view.getId());
								map.setItemMeta(mm);
							}
							else{
								map = new ItemStack(Material.MAP, 1, view.getId());
							}
							ItemMeta mapM = map.getItemMeta();
							mapM.setDisplayName("§c使用§a" + payment_string + "§c，扫码§a二维码§c完成支付！" );
							map.setItemMeta(mapM);
							p.getInventory().setItem(4, map);

							// Selecting slot 4 puts the map in the player's hand; PlayerListener
							// cancels any switch away from slot 4 while the trade exists.
							p.getInventory().setHeldItemSlot(4);

					
							// The saved location lets PlayerListener hold the player in the same
							// block column while paying.
							main.getTradePlayer().put(p.getName(), new GuiTrade(item,view,result.get("order_on"),p.getLocation()));
							p.sendMap(view);

							ConfigurationSection config = main.getConfig().getConfigurationSection("invgui");

							String price = holder.getCommodity().getPrice();
							String commodity = holder.getCommodity().getName();
					
							if (config.getBoolean("qrcodetitle.enable")){
								String title = config.getString("qrcodetitle.title").replace("&", "§").replace("%payment%", payment_string).replace("%price%", price).replace("%commodity%", commodity);
								String subtitle = config.getString("qrcodetitle.subtitle").replace("&", "§").replace("%payment%", payment_string).replace("%price%", price).replace("%commodity%", commodity);
								// Titles need 1.8. Below 1.11 the overload without timings is used. From
								// 1.11 fade-in, stay and fade-out come from config.
								if (Base.compareVersion(McPay.getVersion(), "1.8")>=0){
									if (Base.compareVersion(McPay.getVersion(), "1.11")<0){
										p.sendTitle(title, subtitle);
									}
									else{
										p.sendTitle(title, subtitle, config.getInt("qrcodetitle.fadein"), config.getInt("qrcodetitle.stay"), config.getInt("qrcodetitle.fadeout"));
									}
								}
							}
							if (config.getBoolean("qrcodemsg.enable")){
								List<String> msg = config.getStringList("qrcodemsg.msg");
								for (int x=0;x < msg.size();x++){
									p.sendMessage(msg.get(x).replace("&", "§").replace("%payment%", payment_string).replace("%price%", price).replace("%commodity%", commodity));
								}
							}
							// The wait ends only after the trade is registered, so the player is
							// always in payAwait or the trade map until the map is given.
							payAwait.remove(p.getName());
						}
					});
					return;
				}
				// Reached on every result but "1", whose wait ends once the map is given, so the
				// player can request again.
				if (payAwait.contains(p.getName())){
					payAwait.remove(p.getName());
				}
			}
		};
		Bukkit.getScheduler().runTaskAsynchronously(main, runnable);
	}
}
