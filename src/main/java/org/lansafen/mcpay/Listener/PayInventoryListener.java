/*
 * Builds and drives a paged chest menu whose inventory belongs to a PayInventoryHolder. When it
 * opens, the border slots get filler panes, slot 6 gets a record button and slot 8 a close button,
 * and then createCommodityAndPage draws the current page of commodities into slots 9 to 44 with
 * page controls at 46, 49 and 52. Clicks on the menu are cancelled and routed by raw slot. The
 * page arrows change holder.page, refetch the data through holder.update() on an async task, and
 * then clear and redraw on the main thread. A click on a commodity slot opens its info menu.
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
import org.lansafen.mcpay.gui.PayInventoryHolder;
import org.lansafen.mcpay.util.Base;
import org.lansafen.mcpay.util.json.CommodityInfo;

public class PayInventoryListener implements Listener
{
    private McPay main = null;
    /**
     * Maps commodity index to menu slot: index x is drawn in slot 9 + x, so the 36 entries cover
     * slots 9 to 44, the four middle rows.
     */
    private int[] commoditySlots = new int[36];

    public PayInventoryListener(McPay main)
    {
        this.main = main;
        int index = 0;
        // Fills the table so that index 0 maps to slot 9 and index 35 maps to slot 44.
        for (int x = 9; x < 45; x++)
        {
            commoditySlots[index] = x;
            index += 1;
        }
    }

    @EventHandler
    public void onInventoryOpenEvent(InventoryOpenEvent e)
    {
        Player p = (Player) e.getPlayer();
        final Inventory inv = e.getInventory();
        if (inv.getHolder() instanceof PayInventoryHolder)
        {
            final PayInventoryHolder holder = (PayInventoryHolder) inv.getHolder();
            // When the holder's data request failed, the menu is not opened at all and the player
            // only gets the failure message.
            if (!holder.isSucceed)
            {
                e.setCancelled(true);
                p.sendMessage("§c数据请求失败");
                return;
            }
            ItemStack item = null;
            // Filler pane by server version: 1.13 and later use BLACK_STAINED_GLASS_PANE, 1.7 to
            // 1.12 use the legacy STAINED_GLASS_PANE with data value 15, and anything older uses
            // THIN_GLASS.
            if (Base.compareVersion(McPay.getVersion(), "1.13") >= 0)
            {
                item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
            } else if (Base.compareVersion(McPay.getVersion(), "1.7") >= 0)
            {
                item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 15);
            } else
            {
                item = new ItemStack(Material.THIN_GLASS);
            }
            ItemMeta itemM = item.getItemMeta();
            // A name made only of a colour code hides the item's default name when the player
            // hovers over it.
            itemM.setDisplayName("§a");
            item.setItemMeta(itemM);
            // Covers the top row except slots 6 and 8, and the bottom row except slots 46, 49 and
            // 52. Those three are filled by createCommodityAndPage.
            inv.setItem(0, item);
            inv.setItem(1, item);
            inv.setItem(2, item);
            inv.setItem(3, item);
            inv.setItem(4, item);
            inv.setItem(5, item);
            inv.setItem(7, item);
            inv.setItem(45, item);
            inv.setItem(47, item);
            inv.setItem(48, item);
            inv.setItem(50, item);
            inv.setItem(51, item);
            inv.setItem(53, item);
            item = new ItemStack(Material.PAPER);
            itemM = item.getItemMeta();
            // The configured name uses & for colour codes, which is converted to the section sign
            // the client expects.
            itemM.setDisplayName(main.getConfig().getString("invgui.buy_record_name").replace("&", "§"));
            item.setItemMeta(itemM);
            inv.setItem(6, item);
            // The close button uses the same version split, with data value 14 on legacy panes and
            // IRON_FENCE before 1.7.
            if (Base.compareVersion(McPay.getVersion(), "1.13") >= 0)
            {
                item = new ItemStack(Material.RED_STAINED_GLASS_PANE);
            } else if (Base.compareVersion(McPay.getVersion(), "1.7") >= 0)
            {
                item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
            } else
            {
                item = new ItemStack(Material.IRON_FENCE);
            }
            itemM = item.getItemMeta();
            itemM.setDisplayName("§c关闭");
            item.setItemMeta(itemM);
            inv.setItem(8, item);
            // Draws into holder.getInventory(), which is expected to be the same inventory that
            // was just decorated.
            createCommodityAndPage(holder);
        }
    }

    @EventHandler
    public void onInventoryClickEvent(InventoryClickEvent e)
    {
        final Player p = (Player) e.getWhoClicked();
        final Inventory inv = e.getInventory();
        if (inv.getHolder() instanceof PayInventoryHolder)
        {
            // Every click is cancelled while this menu is the top inventory, so no item can be
            // taken out of it or moved within it.
            e.setCancelled(true);
            // On 1.8 and later, clicks in the player's own inventory are ignored. A null clicked
            // inventory, which is a click outside the window, falls through. Older versions have
            // no getClickedInventory, so a raw slot past the top inventory's size is treated as a
            // bottom-inventory click.
            if (Base.compareVersion(McPay.getVersion(), "1.8") >= 0)
            {
                if (e.getClickedInventory() != null && !(e.getClickedInventory().getHolder() instanceof PayInventoryHolder))
                {
                    return;
                }
            } else if (e.getRawSlot() > inv.getSize() - 1)
            {
                // On 1.7.2 and older the same inventory is closed and reopened after a cancelled
                // click. Reopening fires InventoryOpenEvent again, which redraws the whole menu.
                if (Base.compareVersion(McPay.getVersion(), "1.7.2") <= 0)
                {
                    p.closeInventory();
                    p.openInventory(e.getInventory());
                }
                return;
            }
            final PayInventoryHolder holder = (PayInventoryHolder) inv.getHolder();
            if (!holder.isSucceed)
            {
                if (Base.compareVersion(McPay.getVersion(), "1.7.2") <= 0)
                {
                    p.closeInventory();
                    p.openInventory(e.getInventory());
                }
                return;
            }
            // Slot 46 is the previous-page control. It only acts while page is above 1, and that
            // is also the only time it shows an arrow.
            if (e.getRawSlot() == 46)
            {
                if (Base.compareVersion(McPay.getVersion(), "1.7.2") <= 0)
                {
                    p.closeInventory();
                    p.openInventory(e.getInventory());
                }
                if (holder.page > 1)
                {
                    // The page changes before update() runs. holder.update() runs off the main
                    // thread, and the inventory is redrawn in a main-thread task.
                    holder.page -= 1;
                    Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            holder.update();
                            Bukkit.getScheduler().runTask(main, new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // When the refetch fails, the menu closes and holder.page
                                    // keeps its changed value.
                                    if (holder.isSucceed)
                                    {
                                        clearCommodityAndPage(inv);
                                        createCommodityAndPage(holder);
                                    } else
                                    {
                                        p.closeInventory();
                                        p.sendMessage("§c数据请求失败");
                                    }
                                }
                            });
                        }
                    });
                }
            } else if (e.getRawSlot() == 52)
            {
                if (Base.compareVersion(McPay.getVersion(), "1.7.2") <= 0)
                {
                    p.closeInventory();
                    p.openInventory(e.getInventory());
                }
                // Next page is allowed while page is below maxpage. For example, page 2 of 3
                // becomes page 3, and page 3 of 3 does nothing.
                if (holder.maxpage - holder.page > 0)
                {
                    holder.page += 1;
                    Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            holder.update();
                            Bukkit.getScheduler().runTask(main, new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (holder.isSucceed)
                                    {
                                        clearCommodityAndPage(inv);
                                        createCommodityAndPage(holder);
                                    } else
                                    {
                                        p.closeInventory();
                                        p.sendMessage("§c数据请求失败");
                                    }
                                }
                            });
                        }
                    });
                }
            } else if (e.getRawSlot() == 6)
            {
                // The current inventory is passed along with the player to openGuiRecord.
                main.getGui().openGuiRecord(p, inv);
            } else if (e.getRawSlot() == 8)
            {
                p.closeInventory();
            } else
            {
                // Looks up which commodity the clicked slot holds. For example, a click on slot 12
                // matches index 3. Only indices below commodity.size() are checked, so empty
                // commodity slots and border slots match nothing.
                for (int x = 0; x < holder.commodity.size(); x++)
                {
                    if (e.getSlot() == commoditySlots[x])
                    {
                        CommodityInfo commodity = holder.commodity.get(x);
                        main.getGui().openGuiInfo(p, commodity, inv);
                        return;
                    }
                }
                // Nothing matched, so older clients are resynced in the same way as other
                // cancelled clicks.
                if (Base.compareVersion(McPay.getVersion(), "1.7.2") <= 0)
                {
                    p.closeInventory();
                    p.openInventory(e.getInventory());
                }
            }
        }
    }


    /**
     * Empties every commodity slot and the three page controls but leaves the border alone. It
     * runs before a redraw so that a shorter page leaves no stale commodities behind.
     */
    public void clearCommodityAndPage(Inventory inv)
    {
        for (int x = 0; x < commoditySlots.length; x++)
        {
            inv.setItem(commoditySlots[x], null);
        }
        inv.setItem(46, null);
        inv.setItem(49, null);
        inv.setItem(52, null);
    }

    /**
     * Draws the page controls and the commodities for holder's current page. holder.commodity must
     * hold no more than 36 entries, since each index is looked up in commoditySlots.
     */
    public void createCommodityAndPage(PayInventoryHolder holder)
    {
        Inventory inv = holder.getInventory();
        ItemStack item = null;
        ItemMeta itemM = null;
        // The previous arrow appears only when an earlier page exists. Otherwise slot 46 holds a
        // filler pane chosen by the same version split as the border.
        if (holder.page > 1)
        {
            item = new ItemStack(Material.ARROW);
            itemM = item.getItemMeta();
            itemM.setDisplayName("§f§l上一页");
            item.setItemMeta(itemM);
        } else
        {
            if (Base.compareVersion(McPay.getVersion(), "1.13") >= 0)
            {
                item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
            } else if (Base.compareVersion(McPay.getVersion(), "1.7") >= 0)
            {
                item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 15);
            } else
            {
                item = new ItemStack(Material.THIN_GLASS);
            }
            itemM = item.getItemMeta();
            itemM.setDisplayName("§a");
            item.setItemMeta(itemM);
        }
        inv.setItem(46, item);

        // The next arrow appears only when page is below maxpage.
        if (holder.maxpage - holder.page > 0)
        {
            item = new ItemStack(Material.ARROW);
            itemM = item.getItemMeta();
            itemM.setDisplayName("§f§l下一页");
            item.setItemMeta(itemM);
        } else
        {
            if (Base.compareVersion(McPay.getVersion(), "1.13") >= 0)
            {
                item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
            } else if (Base.compareVersion(McPay.getVersion(), "1.7") >= 0)
            {
                item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 15);
            } else
            {
                item = new ItemStack(Material.THIN_GLASS);
            }
            itemM = item.getItemMeta();
            itemM.setDisplayName("§a");
            item.setItemMeta(itemM);
        }
        inv.setItem(52, item);

        // The anvil's stack size equals the page number, so on page 3 of 5 the player sees three
        // anvils named "3 / 5".
        item = new ItemStack(Material.ANVIL, holder.page);
        itemM = item.getItemMeta();
        itemM.setDisplayName("§f§l" + holder.page + " / " + holder.maxpage);
        item.setItemMeta(itemM);
        inv.setItem(49, item);

        for (int x = 0; x < holder.commodity.size(); x++)
        {
            CommodityInfo commodity = holder.commodity.get(x);
            // Uses the item that Base.getCommodityItem returns for the commodity id, or an
            // enchanted book when it returns null.
            item = Base.getCommodityItem(commodity.getId());
            if (item == null)
            {
                item = new ItemStack(Material.ENCHANTED_BOOK);
            }
            itemM = item.getItemMeta();
            // The configured name template fills in the %commodity% and %price% placeholders from
            // the commodity.
            itemM.setDisplayName(main.getConfig().getString("invgui.commodity_name").replace("&", "§").replace("%commodity%", commodity.getName()).replace("%price%", commodity.getPrice()));
            List<String> lore = new ArrayList<>();
            for (String line : main.getConfig().getStringList("invgui.commodity_lore"))
            {
                lore.add(line.replace("&", "§").replace("%commodity%", commodity.getName()).replace("%price%", commodity.getPrice()));
            }
            // The introduction splits on the literal "[br]", and each piece becomes its own lore
            // line after the configured lore. For example, "VIP[br]30 days" adds the two lines
            // "VIP" and "30 days".
            String str = commodity.getIntroduce().replace("&", "§");
            String[] sourceStrArray = str.split("\\[br\\]");
            for (String i : sourceStrArray)
            {
                lore.add(i);
            }
            itemM.setLore(lore);
            item.setItemMeta(itemM);
            // Index x goes to commoditySlots[x], so a list longer than 36 entries would run past
            // the table.
            inv.setItem(commoditySlots[x], item);
        }
    }

}
