/*
 * Handles PaymentEvent only when its plugin is "McPay" and the named player is online. A player
 * with a pending trade under the same order number has inventory slot 4 restored from the trade
 * entry, the entry removed, and a title and messages sent from the invgui.payresulttitle settings.
 * A player with no pending trade gets the result.msg lines instead. Every text converts & to the
 * section sign and fills the %order_on%, %price% and %commodity% placeholders.
 */
package org.lansafen.mcpay.Listener;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.lansafen.mcpay.McPay;
import org.lansafen.mcpay.event.PaymentEvent;
import org.lansafen.mcpay.util.Base;

public class PayListener implements Listener
{
    /**
     * Read from the static McPay.main when the listener is constructed, so that field must already
     * be set at that point.
     */
    private McPay main = McPay.main;

    @EventHandler
    public void onPaymentEvent(PaymentEvent e)
    {
        String plugin = e.getPlugin();
        String order_on = e.getOrderOn();
        String player_name = e.getPlayerName();
        String commodity_name = e.getCommodityName();
        String price = e.getPrice();
        if (!"McPay".equals(plugin))
        {
            return;
        }
        if (Bukkit.getPlayerExact(player_name) == null)
        {
            return;
        }
        Player p = Bukkit.getPlayerExact(player_name);
        if (main.getTradePlayer().containsKey(player_name))
        {
            // A payment for a different order number returns without any message and leaves the
            // pending trade in place.
            if (!main.getTradePlayer().get(p.getName()).order_on.equals(e.getOrderOn()))
            {
                return;
            }
            // Slot 4 ends up holding the item stored in the trade entry, or stays empty when none
            // was stored.
            p.getInventory().setItem(4, null);
            if (main.getTradePlayer().get(p.getName()).item != null)
            {
                p.getInventory().setItem(4, main.getTradePlayer().get(p.getName()).item);
            }
            // Removing the entry means a repeated event for the same order falls to the generic
            // result branch.
            main.getTradePlayer().remove(player_name);
            ConfigurationSection config = main.getConfig().getConfigurationSection("invgui");
            if (config.getBoolean("payresulttitle.enable"))
            {
                String title = config.getString("payresulttitle.title").replace("&", "§").replace("%order_on%", order_on).replace("%price%", price).replace("%commodity%", commodity_name);
                String subtitle = config.getString("payresulttitle.subtitle").replace("&", "§").replace("%order_on%", order_on).replace("%price%", price).replace("%commodity%", commodity_name);
                // Titles are sent only on 1.8+. Before 1.11 they use the two-argument form, and 1.11+ also
                // passes the configured fade-in, stay and fade-out times.
                if (Base.compareVersion(McPay.getVersion(), "1.8") >= 0)
                {
                    if (Base.compareVersion(McPay.getVersion(), "1.11") < 0)
                    {
                        p.sendTitle(title, subtitle);
                    } else
                    {
                        p.sendTitle(title, subtitle, config.getInt("payresulttitle.fadein"), config.getInt("payresulttitle.stay"), config.getInt("payresulttitle.fadeout"));
                    }
                }
            }
            // The chat lines are gated by the same payresulttitle.enable flag as the title, so one
            // switch turns both on or off.
            if (config.getBoolean("payresulttitle.enable"))
            {
                List<String> msg = config.getStringList("payresulttitle.msg");
                for (int y = 0; y < msg.size(); y++)
                {
                    p.sendMessage(msg.get(y).replace("&", "§").replace("%order_on%", order_on).replace("%price%", price).replace("%commodity%", commodity_name));
                }
            }
        } else
        {
            // Reached only by online players with no pending trade entry, and it sends the
            // top-level result.msg lines when result.enable is true.
            if (main.getConfig().getBoolean("result.enable"))
            {
                List<String> msg = main.getConfig().getStringList("result.msg");
                for (int y = 0; y < msg.size(); y++)
                {
                    p.sendMessage(msg.get(y).replace("&", "§").replace("%order_on%", order_on).replace("%price%", price).replace("%commodity%", commodity_name));
                }
            }
        }
    }
}
