/*
 * Handles the plugin command, picking a branch by argument count and first argument (matched
 * case-insensitively), and returns false on every path. Player branches act on the sender; the
 * op-only "p" branches look up an online player by exact name and act on that player. Buying with
 * a payment method puts the name in PaymentInventoryListener.payAwait, fetches the order on an
 * async task and downloads its QR image. Then, on the main thread, it puts a map of the image in
 * hotbar slot 4 and records a GuiTrade in the trade map before clearing payAwait. Buying without a
 * method only fetches the item's details and opens an info screen.
 */
package org.lansafen.mcpay.command;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;
import org.lansafen.mcpay.Api;
import org.lansafen.mcpay.GuiTrade;
import org.lansafen.mcpay.Listener.PaymentInventoryListener;
import org.lansafen.mcpay.Listener.PlayerListener;
import org.lansafen.mcpay.McPay;
import org.lansafen.mcpay.gui.QrCodeRenderer;
import org.lansafen.mcpay.util.Base;
import org.lansafen.mcpay.util.json.CommodityInfo;

public class Command implements CommandExecutor {
    private McPay main = null;

    public Command(McPay main) {
        this.main = main;
    }

    @Override
    public boolean onCommand(final CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {

        // With no arguments the config's "help" lines are sent to everyone; ops also get the admin
        // command lines, built with the label actually typed.
        if (args.length == 0) {
            for (String i : main.getConfig().getStringList("help")) {
                sender.sendMessage(i.replace("&", "§"));
            }
            if (sender.isOp()) {
                sender.sendMessage(new StringBuilder("§c/").append(label).append(" popen <玩家名称> §7 - 为指定玩家打开商店界面").toString());
                sender.sendMessage(new StringBuilder("§c/").append(label).append(" precord <玩家名称> §7 - 为指定玩家打开购买记录").toString());
                sender.sendMessage(new StringBuilder("§c/").append(label).append(" pbuy <玩家名称> <商品编号> §7 - 为指定玩家打开购买指定商品界面").toString());
                sender.sendMessage(new StringBuilder("§c/").append(label).append(" pbuy <玩家名称> <商品编号> <支付方式> §7 - 为指定玩家唤起支付（支付方式 ALIPAY=支付宝，WEIXINPAY=微信，QQPAY=QQ钱包）").toString());
                sender.sendMessage(new StringBuilder("§c/").append(label).append(" looklog <订单号> §7 - 查看一笔订单的发货日志").toString());
                sender.sendMessage(new StringBuilder("§c/").append(label).append(" reload §7 - 重载配置").toString());
            }
            sender.sendMessage("§b§m§l============");
            return false;
        }
        // Branches are told apart by count as well as word, so "buy 5" and "buy 5 ALIPAY" reach
        // different branches, and a known word with the wrong count falls through to the error
        // message.
        if ((args.length == 1) && (args[0].equalsIgnoreCase("open"))) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("[McPay] 该命令仅允许玩家执行");
                return false;
            }
            Player p = (Player) sender;
            // A player who already has a trade entry gets the no-QR notice instead of the shop
            // screen.
            if (main.getTradePlayer().containsKey(p.getName())) {
                PlayerListener.noqrcode(p);return false;
            }
            main.getGui().openGui(p, 1);
        } else if ((args.length == 2) && (args[0].equalsIgnoreCase("looklog"))) {
            if (!sender.isOp()) {
                sender.sendMessage("§c您没有权限执行该命令");
                return false;
            }
            // Delivery logs live in the data file as a string list under "giveLog.<order number>";
            // a missing key ends the command here.
            if (!main.getData().contains(new StringBuilder("giveLog.").append(args[1]).toString())) {
                sender.sendMessage("§c无此订单记录！");
                return false;
            }
            sender.sendMessage("§6========== 发货日志 ==========");
            sender.sendMessage(new StringBuilder("§a订单号: ").append(args[1]).toString());
            for (String i : main.getData().getStringList(new StringBuilder("giveLog.").append(args[1]).toString())) {
                sender.sendMessage(new StringBuilder("§a").append(i).toString());
            }
            sender.sendMessage("§6====================");
            return false;
        } else if ((args.length == 2) && (args[0].equalsIgnoreCase("popen"))) {
            if (!sender.isOp()) {
                sender.sendMessage("§c您没有权限执行该命令");
                return false;
            }
            // getPlayerExact needs the full, exact name of an online player and gives null
            // otherwise, which is reported as no such player.
            Player p = Bukkit.getPlayerExact(args[1]);
            if (p == null) {
                sender.sendMessage("§c该玩家不存在");
                return false;
            }
            if (main.getTradePlayer().containsKey(p.getName())) {
                PlayerListener.noqrcode(p);return false;
            }
            main.getGui().openGui(p, 1);

        } else if ((args.length == 1) && (args[0].equalsIgnoreCase("record"))) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("[McPay] 该命令仅允许玩家执行");
                return false;
            }
            Player p = (Player) sender;
            // Unlike open and buy, the record screen opens even while the player has a trade
            // entry.
            main.getGui().openGuiRecord(p);
        } else if ((args.length == 2) && (args[0].equalsIgnoreCase("precord"))) {
            if (!sender.isOp()) {
                sender.sendMessage("§c您没有权限执行该命令");
                return false;
            }
            Player p = Bukkit.getPlayerExact(args[1]);
            if (p == null) {
                sender.sendMessage("§c该玩家不存在");
                return false;
            }
            main.getGui().openGuiRecord(p);
        } else if ((args.length == 2) && (args[0].equalsIgnoreCase("buy"))) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("[McPay] 该命令仅允许玩家执行");
                return false;
            }
            final Player p = (Player) sender;
            if (main.getTradePlayer().containsKey(p.getName())) {
                PlayerListener.noqrcode(p);return false;
            }
            // The id is only checked to be numeric and is then passed on as a string.
            if (!Base.isNumber(args[1])) {
                sender.sendMessage("§c商品id必须为数字");
                return false;
            }
            buy(p,args[1]);
        } else if ((args.length == 3) && (args[0].equalsIgnoreCase("pbuy"))) {
            if (!sender.isOp()) {
                sender.sendMessage("§c您没有权限执行该命令");
                return false;
            }
            Player p = Bukkit.getPlayerExact(args[1]);
            if (p == null) {
                sender.sendMessage("§c该玩家不存在");
                return false;
            }
            if (main.getTradePlayer().containsKey(p.getName())) {
                PlayerListener.noqrcode(p);return false;
            }
            if (!Base.isNumber(args[2])) {
                sender.sendMessage("§c商品id必须为数字");
                return false;
            }
            // For pbuy the target name is args[1] and the commodity id is args[2].
            buy(p,args[2]);
        } else if ((args.length == 3) && (args[0].equalsIgnoreCase("buy"))) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("[McPay] 该命令仅允许玩家执行");
                return false;
            }
            final Player p = (Player) sender;
            if (main.getTradePlayer().containsKey(p.getName())) {
                PlayerListener.noqrcode(p);return false;
            }
            if (!Base.isNumber(args[1])) {
                sender.sendMessage("§c商品id必须为数字");
                return false;
            }
            // Payment codes are compared case-sensitively, unlike the subcommand word, so "alipay"
            // is rejected.
            if (!(args[2].equals("ALIPAY") || args[2].equals("WEIXINPAY") || args[2].equals("QQPAY"))) {
                sender.sendMessage("§c支付方式只能为ALIPAY（支付宝）、WEIXINPAY（微信）、QQPAY（QQ钱包）");
                return false;
            }
            // The three-argument buy takes the payment before the commodity id, the reverse of the
            // command's order.
            buy(p,args[2],args[1]);
        } else if ((args.length == 4) && (args[0].equalsIgnoreCase("pbuy"))) {
            if (!sender.isOp()) {
                sender.sendMessage("§c您没有权限执行该命令");
                return false;
            }
            Player p = Bukkit.getPlayerExact(args[1]);
            if (p == null) {
                sender.sendMessage("§c该玩家不存在");
                return false;
            }
            if (main.getTradePlayer().containsKey(p.getName())) {
                PlayerListener.noqrcode(p);return false;
            }
            if (!Base.isNumber(args[2])) {
                sender.sendMessage("§c商品id必须为数字");
                return false;
            }
            if (!(args[3].equals("ALIPAY") || args[3].equals("WEIXINPAY") || args[3].equals("QQPAY"))) {
                sender.sendMessage("§c支付方式只能为ALIPAY（支付宝）、WEIXINPAY（微信）、QQPAY（QQ钱包）");
                return false;
            }
            buy(p,args[3],args[2]);
        } else if ((args.length == 1) && (args[0].equalsIgnoreCase("reload"))) {
            if (!sender.isOp()) {
                sender.sendMessage("§c您没有权限执行该命令");
                return false;
            }
            // The config is re-read before verification, so the check uses the new merchant
            // settings.
            main.reloadConfig();
            sender.sendMessage("§f[§bMcPay§f] §a配置已重载");
            Bukkit.getLogger().info("§f[§bMcPay§f] §a配置已重载");
            // Merchant verification runs on an async task so the server thread does not wait for
            // it; only log output comes back.
            Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable() {
                public void run() {
                    Map<String, String> verify = Api.verify();
                    if (verify.get("result") == "0") {
                        Bukkit.getLogger().info("====== McPay > 商户信息验证失败 ======");
                        Bukkit.getLogger().info("> 接口异常，请稍后重试");
                        Bukkit.getLogger().info("====== McPay > 完成 ======");
                        return;
                    }
                    // Result "0" logs a generic failure, "1" logs the returned msg, and "2" logs
                    // msg split on the literal "{|}" separator, one log line per piece.
                    if (verify.get("result") == "1") {
                        Bukkit.getLogger().info("====== McPay > 商户信息验证失败 ======");
                        Bukkit.getLogger().info(new StringBuilder("> ").append(verify.get("msg")).toString());
                        Bukkit.getLogger().info("====== McPay > 完成 ======");
                        return;
                    }
                    if (verify.get("result") == "2") {
                        Bukkit.getLogger().info("====== McPay > 商户信息验证成功 ======");
                        String msg = verify.get("msg");
                        // The separator is escaped for the regex, so "a{|}b" yields the two lines
                        // "a" and "b".
                        String msgarr[] = msg.split("\\{\\|\\}");
                        for (String i1 : msgarr) {
                            Bukkit.getLogger().info(i1);
                        }
                        Bukkit.getLogger().info("====== McPay > 完成======");
                        return;
                    }
                }
            });
        } else {
            sender.sendMessage("§f[§bMcPay§f] §c命令错误");
        }

        return false;
    }
    public void buy(Player p,String payment,String commodity_id){
        // A name already in payAwait means a request for this player is still in flight, so a
        // second one is refused.
        if(PaymentInventoryListener.payAwait.contains(p.getName())){
            p.sendMessage("§c正在请求中，请稍等");
            return;
        }
        // While McPay.catServerBug is set, only one payment may be in progress at a time
        if((PaymentInventoryListener.payAwait.size() > 0 || main.getTradePlayer().keySet().size() > 0) && McPay.catServerBug) {
            p.sendMessage("§c同一时间只能有一个玩家进行支付，请等待");
            // The refusal also links the web shop for the merchant id from commercial_tenant.sid.
            p.sendMessage("§c或者您也可以前往网页商店 >>> www.shop-portal.example/pay/" + main.getConfig().getString("commercial_tenant.sid") + " 进行购买！");
            return;
        }
        // The name is added before the async task starts so a repeated command is caught by the
        // first check; it is removed again after a failed download, on any result other than "1",
        // or once the map has been given.
        PaymentInventoryListener.payAwait.add(p.getName());
        p.closeInventory();
        // The map view is created here, on the thread that ran the command, and filled in later on
        // the main thread.
        final MapView view = Bukkit.createMap(p.getWorld());
        Runnable runnable = new Runnable() {
            public void run() {
                // Api.Buy gives a string map; on result "1" the code reads qr_code, order_on,
                // price and name from it.
                Map<String, String> result = Api.Buy("McPay", payment, commodity_id, p.getName());
                if (result.get("result") == "0") {
                    p.sendMessage("§c请求失败，请稍后重试");
                } else if (result.get("result") == "1") {
                    String qr_code = result.get("qr_code");
                    BufferedImage image = null;
                    // qr_code is treated as a URL, and the image is read from its stream, which
                    // try-with-resources closes.
                    try (InputStream in = URI.create(qr_code).toURL().openStream()) {
                        image = ImageIO.read(in);
                    } catch (IOException exp) {
                        // Without the QR image no map is given and no trade is recorded.
                        exp.printStackTrace();
                        p.sendMessage("§c请求失败，请稍后重试");
                        PaymentInventoryListener.payAwait.remove(p.getName());
                        return;
                    }
                    final QrCodeRenderer renderer = new QrCodeRenderer(image);
                    // The map, the player's inventory and the trade map are changed on the main thread.
                    Bukkit.getScheduler().runTask(main, new Runnable() {
                        public void run() {
                            // "?" stays as the label for any payment code other than the three
                            // known ones.
                            String payment_string = "?";
                            if (payment.equals("ALIPAY")) {
                                payment_string = "支付宝";
                            } else if (payment.equals("WEIXINPAY")) {
                                payment_string = "微信";
                            } else if (payment.equals("QQPAY")) {
                                payment_string = "QQ";
                            }
                            // Every existing renderer is removed first so the view draws only the
                            // QR code.
                            for (MapRenderer i : view.getRenderers()) {
                                view.removeRenderer(i);
                            }
                            view.addRenderer(renderer);
                            // The item previously in slot 4 is saved and kept in the GuiTrade
                            // record, since the map overwrites that slot.
                            ItemStack item = p.getInventory().getItem(4);
                            ItemStack map;
                            // From 1.13 on, a FILLED_MAP gets the view's id through MapMeta;
                            // earlier versions take it as the MAP item's data value.
                            if (Base.compareVersion(McPay.getVersion(), "1.13") >= 0) {
                                map = new ItemStack(Material.FILLED_MAP);
                                MapMeta mm = (MapMeta) map.getItemMeta();
                                mm.setMapId(view.getId());
                                map.setItemMeta(mm);
                            } else {
                                map = new ItemStack(Material.MAP, 1, view.getId());
                            }
                            ItemMeta mapM = map.getItemMeta();
                            mapM.setDisplayName(new StringBuilder("§c使用§a").append(payment_string).append("§c，扫码§a二维码§c完成支付！").toString());
                            map.setItemMeta(mapM);
                            p.getInventory().setItem(4, map);
                            // Selecting slot 4 puts the QR map in the player's hand.
                            p.getInventory().setHeldItemSlot(4);
                            // This entry is what open, buy and the hand-swap listener check to
                            // block the player while paying.
                            main.getTradePlayer().put(p.getName(), new GuiTrade(item, view, result.get("order_on"), p.getLocation()));
                            // sendMap pushes the rendered view to the client at once.
                            p.sendMap(view);
                            ConfigurationSection config = main.getConfig().getConfigurationSection("invgui");
                            String price = result.get("price");
                            String commodity = result.get("name");
                            if (config.getBoolean("qrcodetitle.enable")) {
                                // The placeholders %payment%, %price% and %commodity% are filled
                                // from this order: with WEIXINPAY and price "6.00", "&a%payment%
                                // %price%" becomes "§a微信 6.00".
                                String title = config.getString("qrcodetitle.title").replace("&", "§").replace("%payment%", payment_string).replace("%price%", price).replace("%commodity%", commodity);
                                String subtitle = config.getString("qrcodetitle.subtitle").replace("&", "§").replace("%payment%", payment_string).replace("%price%", price).replace("%commodity%", commodity);
                                if (Base.compareVersion(McPay.getVersion(), "1.8") >= 0) {
                                    if (Base.compareVersion(McPay.getVersion(), "1.11") < 0) {
                                        p.sendTitle(title, subtitle);
                                    } else {
                                        p.sendTitle(title, subtitle, config.getInt("qrcodetitle.fadein"), config.getInt("qrcodetitle.stay"), config.getInt("qrcodetitle.fadeout"));
                                    }
                                }
                            }
                            if (config.getBoolean("qrcodemsg.enable")) {
                                List<String> msg = config.getStringList("qrcodemsg.msg");
                                for (int x = 0; x < msg.size(); x++) {
                                    p.sendMessage(msg.get(x).replace("&", "§").replace("%payment%", payment_string).replace("%price%", price).replace("%commodity%", commodity));
                                }
                            }
                            // The name leaves payAwait only after the trade entry exists, so the
                            // one-payment check always sees the player in at least one of the two
                            // collections.
                            PaymentInventoryListener.payAwait.remove(p.getName());
                        }
                    });
                    return;
                }
                // Reached on every result code but "1", whose name is removed once the map is given,
                // so payAwait never keeps the name once the request is done.
                if (PaymentInventoryListener.payAwait.contains(p.getName())) {
                    PaymentInventoryListener.payAwait.remove(p.getName());
                }
            }
        };
        Bukkit.getScheduler().runTaskAsynchronously(main, runnable);
    }
    /**
     * Without a payment method no order is made: the commodity is fetched on an async task and, on
     * result "1", its id, name, price and introduce fields fill a CommodityInfo for the info
     * screen.
     */
    public void buy(Player p,String commodity_id){
        Bukkit.getScheduler().runTaskAsynchronously(main, new Runnable() {
            public void run() {
                Map<String, String> commodity_info = Api.getCommodity(commodity_id);
                if("1".equals(commodity_info.get("result"))) {
                    CommodityInfo commodity = new CommodityInfo(commodity_info.get("id"), commodity_info.get("name"), commodity_info.get("price"), commodity_info.get("introduce"));
                    main.getGui().openGuiInfo(p, commodity);
                }else{
                    // Any result other than "1" just tells the player to try again; nothing is
                    // opened.
                    p.sendMessage("§c请求失败，请稍后重试");
                }
            }
        });
    }
}
