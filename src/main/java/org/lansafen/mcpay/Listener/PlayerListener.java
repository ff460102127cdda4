/*
 * Locks down a player who holds a QR payment map, meaning their name is a key in
 * main.getTradePlayer(). Changing the held slot away from slot 4, interacting with blocks or
 * entities, and opening or clicking inventories are cancelled, and noqrcode sends the configured
 * warning. Moving to another block X or Z teleports the player back to the saved location. Damage,
 * quitting, dropping an item and death end the trade: the map is replaced by the item saved in
 * GuiTrade and the entry is removed. Quit and death also clear the player from
 * PaymentInventoryListener.payAwait.
 */
package org.lansafen.mcpay.Listener;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.lansafen.mcpay.McPay;
import org.lansafen.mcpay.util.Base;

public class PlayerListener implements Listener{
	private McPay main = null; //实例化主类
	
	public PlayerListener(McPay main) {
		super();
		this.main = main;
	}

	@EventHandler
	public void onPlayerItemHeldEvent(PlayerItemHeldEvent e){
		Player p = e.getPlayer();
		// Switching to slot 4, where the map sits, is always allowed.
		if (e.getNewSlot()==4){
			return;
		}
		if (main.getTradePlayer().containsKey(p.getName())){
			e.setCancelled(true);
			noqrcode(p);
		}
	}
	@EventHandler
	public void onPlayerMoveEvent(PlayerMoveEvent e){
		Player p = e.getPlayer();
		// A move with the same x, y and z, such as turning the head, is ignored.
		if (e.getTo().getX() == p.getLocation().getX() && e.getTo().getY() == p.getLocation().getY() && e.getTo().getZ() == p.getLocation().getZ()){
			return;
		}
		if (main.getTradePlayer().containsKey(p.getName())){
			// Only block X and Z are compared, so moving up or down in the same column is allowed.
			// From a saved X of 10.3, a move to 10.9 stays in block 10 and passes; a move to 11.0
			// teleports the player back.
			if (main.getTradePlayer().get(p.getName()).loc.getBlockX()>e.getTo().getBlockX() || main.getTradePlayer().get(p.getName()).loc.getBlockZ()>e.getTo().getBlockZ() || main.getTradePlayer().get(p.getName()).loc.getBlockX()<e.getTo().getBlockX() || main.getTradePlayer().get(p.getName()).loc.getBlockZ()<e.getTo().getBlockZ()){
				p.teleport(main.getTradePlayer().get(p.getName()).loc);
				noqrcode(p);
			}
		}
	}
	@EventHandler
	public void onPlayerInteractEvent(PlayerInteractEvent e){
		Player p = e.getPlayer();
		if (main.getTradePlayer().containsKey(p.getName())){
			e.setCancelled(true);
			noqrcode(p);
		}
	}
	@EventHandler
	public void onPlayerInteractEntityEvent(PlayerInteractEntityEvent e){
		Player p = e.getPlayer();
		if (main.getTradePlayer().containsKey(p.getName())){
			e.setCancelled(true);
			noqrcode(p);
		}
	}
	@EventHandler
	public void onEntityDamageEvent(EntityDamageEvent e){
		if (!(e.getEntity() instanceof Player)){
			return;
		}
		Player p = (Player) e.getEntity();
		if (main.getTradePlayer().containsKey(p.getName())){
			// The slot is emptied and then refilled with the saved item, if any, so the map is
			// gone even when nothing was saved. Damage ends the trade without a warning.
			p.getInventory().setItem(4, null);
			if (main.getTradePlayer().get(p.getName()).item!=null){
				p.getInventory().setItem(4, main.getTradePlayer().get(p.getName()).item);
			}
			main.getTradePlayer().remove(p.getName());
		}
	}
	@EventHandler
	public void onInventoryOpenEvent(InventoryOpenEvent e){
		Player p = (Player) e.getPlayer();
		if (main.getTradePlayer().containsKey(p.getName())){
			e.setCancelled(true);
			noqrcode(p);
		}
	}
	@EventHandler
	public void onInventoryClickEvent(InventoryClickEvent e){
		Player p = (Player) e.getWhoClicked();
		if (main.getTradePlayer().containsKey(p.getName())){
			e.setCancelled(true);
			p.closeInventory();
			noqrcode(p);
		}
	}
	@EventHandler(priority=EventPriority.MONITOR)
	public void onPlayerDropItemEvent(PlayerDropItemEvent e){
		final String player_name = e.getPlayer().getName();
		if (main.getTradePlayer().containsKey(player_name)){
			e.setCancelled(true);
			// The drop is cancelled and the cleanup runs in a later tick with delay 0, after the
			// cancelled drop has put the item back, so the loop below can find every copy of the
			// map.
			Bukkit.getScheduler().runTaskLater(main, new Runnable(){
				
				@Override
				public void run() {
					// A trade already ended, e.g. by a second drop in the same tick, is left alone.
					if (!main.getTradePlayer().containsKey(player_name)){
						return;
					}
					Player p = Bukkit.getPlayerExact(player_name);
					// With the player offline, only the trade entry is dropped.
					if (p==null){
						main.getTradePlayer().remove(player_name);
						return;
					}
					p.getInventory().setItem(4, null);
					if (main.getTradePlayer().get(p.getName()).item!=null){
						p.getInventory().setItem(4, main.getTradePlayer().get(p.getName()).item);
					}
					// Every map with this trade's id is removed from the whole inventory, not just
					// slot 4, using the same id rule as Buy.
					for (ItemStack i : p.getInventory().getContents()){
						if (i!=null){
							if (Base.compareVersion(McPay.getVersion(), "1.13")>=0){
								if (i.getType()==Material.FILLED_MAP){
									MapMeta mm = (MapMeta) i.getItemMeta();
									if (mm.getMapId()==main.getTradePlayer().get(p.getName()).map.getId()){
										p.getInventory().remove(i);
									}
								}
							}
							else{
								if (i.getType()==Material.MAP){
									if (i.getDurability()==main.getTradePlayer().get(p.getName()).map.getId()){
										p.getInventory().remove(i);
									}
								}
							}
						}
					}
					main.getTradePlayer().remove(p.getName());
				}
			}, 0);
		}
	}
	@EventHandler
	public void onPlayerQuitEvent(PlayerQuitEvent e){
		Player p = e.getPlayer();
		// Clearing the wait lets the player, after rejoining, pass the pending-request guard in
		// Buy.
		if (PaymentInventoryListener.payAwait.contains(p.getName())){
			PaymentInventoryListener.payAwait.remove(p.getName());
		}
		if (main.getTradePlayer().containsKey(p.getName())){
			// Slot 4 is restored as on damage, before the entry is removed.
			p.getInventory().setItem(4, null);
			if (main.getTradePlayer().get(p.getName()).item!=null){
				p.getInventory().setItem(4, main.getTradePlayer().get(p.getName()).item);
			}
			main.getTradePlayer().remove(p.getName());
		}
	}
	@EventHandler
	public void onPlayerDeathEvent(PlayerDeathEvent e){
		Player p = e.getEntity();
		if (PaymentInventoryListener.payAwait.contains(p.getName())){
			PaymentInventoryListener.payAwait.remove(p.getName());
		}
		if (main.getTradePlayer().containsKey(p.getName())){
			// With items dropping, the loop looks for the map whose id is the trade's: its amount
			// is set to 0, the saved item is dropped at the death location and the loop stops.
			if (!e.getKeepInventory()){
				for (ItemStack i: e.getDrops()){
					if (Base.compareVersion(McPay.getVersion(), "1.13")>=0){
						if (i.getType()==Material.FILLED_MAP){
							MapMeta mm = (MapMeta) i.getItemMeta();
							
							if (mm.getMapId()==main.getTradePlayer().get(p.getName()).map.getId()){
								i.setAmount(0);
								if (main.getTradePlayer().get(p.getName()).item!=null){
									p.getWorld().dropItem(p.getLocation(), main.getTradePlayer().get(p.getName()).item);
								}
								break;
							}
						}
					}
					else{
						if (i.getType()==Material.MAP){
							if (i.getDurability()==main.getTradePlayer().get(p.getName()).map.getId()){
								i.setAmount(0);
								if (main.getTradePlayer().get(p.getName()).item!=null){
									p.getWorld().dropItem(p.getLocation(), main.getTradePlayer().get(p.getName()).item);
								}
								break;
							}
						}
					}
				}
			}
			else{
				// With keepInventory, nothing drops, so slot 4 is restored in place as on damage.
				p.getInventory().setItem(4, null);			
				if (main.getTradePlayer().get(p.getName()).item!=null){
					p.getInventory().setItem(4, main.getTradePlayer().get(p.getName()).item);
				}
			}
			main.getTradePlayer().remove(p.getName());
		}
	}
	/**
	 * Static so it can be called without a listener instance; it reads config through McPay.main.
	 * Titles need 1.8, and timings are read from config from 1.11.
	 */
	public static void noqrcode(Player p){
		// Config is read through the static McPay.main because this method has no listener
		// instance.
		ConfigurationSection config = McPay.main.getConfig().getConfigurationSection("invgui");
		
		if (config.getBoolean("noqrcodetitle.enable")){
			String title = config.getString("noqrcodetitle.title").replace("&", "§");
			String subtitle = config.getString("noqrcodetitle.subtitle").replace("&", "§");
			if (Base.compareVersion(McPay.getVersion(), "1.8")>=0){
				if (Base.compareVersion(McPay.getVersion(), "1.11")<0){
					p.sendTitle(title, subtitle);
				}
				else{
					p.sendTitle(title, subtitle, config.getInt("noqrcodetitle.fadein"), config.getInt("noqrcodetitle.stay"), config.getInt("noqrcodetitle.fadeout"));
				}
			}
		}
		// Each configured line gets "&" colour codes but no placeholders, unlike the messages in
		// Buy.
		if (config.getBoolean("noqrcodemsg.enable")){
			List<String> msg = config.getStringList("noqrcodemsg.msg");
			for (int x=0;x < msg.size();x++){
				p.sendMessage(msg.get(x).replace("&", "§"));
			}
			
		}
	}
	
	
}
