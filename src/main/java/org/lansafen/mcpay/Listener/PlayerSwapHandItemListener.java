/*
 * Cancels the main-hand/off-hand swap for any player whose name is a key in the plugin's trade
 * map, then shows that player the "no QR code" notice. The notice is read from the "invgui" config
 * section and can be a title, chat lines, both or neither, each switched by its own enable flag.
 */
package org.lansafen.mcpay.Listener;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.lansafen.mcpay.McPay;
import org.lansafen.mcpay.util.Base;

public class PlayerSwapHandItemListener implements Listener {
    private McPay main = null;
    public PlayerSwapHandItemListener() {
        // McPay.main is read once here, so it must already be set when this listener is built;
        // otherwise main stays null and every swap event fails at the map lookup.
        main= McPay.main;
    }
    @EventHandler
    public void onPlayerSwapHandItemsEvent(PlayerSwapHandItemsEvent e) {
        Player p = e.getPlayer();
        // Only players with an entry in the trade map are blocked; everyone else swaps hands as
        // usual.
        if (main.getTradePlayer().containsKey(p.getName())) {
            e.setCancelled(true);
            noqrcode(p);
        }
    }
    public void noqrcode(Player p){
        ConfigurationSection config = main.getConfig().getConfigurationSection("invgui");
        if (config.getBoolean("noqrcodetitle.enable")) {
            // Each '&' becomes '§', Minecraft's formatting prefix, so config text like "&cNo"
            // shows as red "No".
            String title = config.getString("noqrcodetitle.title").replace("&", "§");
            String subtitle = config.getString("noqrcodetitle.subtitle").replace("&", "§");
            // Titles are only sent from 1.8 on; before 1.11 they use the call without fade, stay and
            // fadeout times, which come from the config only on 1.11 and later.
            if (Base.compareVersion(McPay.getVersion(),"1.8")>=0) {
                if (Base.compareVersion(McPay.getVersion(), "1.11") < 0) {
                    p.sendTitle(title, subtitle);
                } else {
                    p.sendTitle(title, subtitle, config.getInt("noqrcodetitle.fadein"), config.getInt("noqrcodetitle.stay"), config.getInt("noqrcodetitle.fadeout"));
                }
            }
        }
        // Independent of the title check, so with both flags on the player gets the title and
        // every chat line.
        if(config.getBoolean("noqrcodemsg.enable")){
            List<String> msg = config.getStringList("noqrcodemsg.msg");
            for (int x = 0; x < msg.size(); x++) {
                p.sendMessage(msg.get(x).replace("&", "§"));
            }
            return;
        }
    }
}
