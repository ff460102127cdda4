/*
 * Main plugin class that starts the payment plugin on enable and shuts it down on disable.
 * onEnable first writes config.yml and data.yml from the bundled resources if they are missing,
 * then reads the location keys, stores itself in the static main field, and registers the command,
 * listeners and two repeating tasks. It then detects the server version, hooks PlayerPoints and
 * Vault, and verifies merchant info on another thread. tradePlayer is the state that listeners and
 * onDisable share. onDisable gives back the item saved for each online trading player and closes
 * any of the plugin's three GUI types. Config and data are read as UTF-8 text instead of through
 * the default loader.
 */
package org.lansafen.mcpay;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.map.MapView;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.lansafen.mcpay.Listener.PayInventoryListener;
import org.lansafen.mcpay.Listener.PayListener;
import org.lansafen.mcpay.Listener.PayRecordInventoryListener;
import org.lansafen.mcpay.Listener.PaymentInventoryListener;
import org.lansafen.mcpay.Listener.PlayerListener;
import org.lansafen.mcpay.Listener.PlayerSwapHandItemListener;
import org.lansafen.mcpay.command.Command;
import org.lansafen.mcpay.gui.Gui;
import org.lansafen.mcpay.gui.PayInventoryHolder;
import org.lansafen.mcpay.gui.PayRecordInventoryHolder;
import org.lansafen.mcpay.gui.PaymentInventoryHolder;
import org.lansafen.mcpay.util.Base;

public class McPay extends JavaPlugin {

	// 平台接口地址
	public String location = "http://www.payservice.example";
	// api的接口地址
	public String apiLocation = "http://www.payservice.example/api/pay";
	// api接口版本
	public String api_versions = "2.0";
	// 插件版本
	public String plugin_versions = "1.3.0";

	// 正在交易的玩家
	private Map<String, GuiTrade> tradePlayer = new ConcurrentHashMap<String, GuiTrade>();

	// Vault接口
	private Economy economy = null;

	// 点券插件
	private PlayerPointsAPI PointsApi = null;

	// 界面类
	private Gui gui = null;

	// 调试模式
	public static boolean debug = false;

	// 插件主类
	public static McPay main;
	
	// 服务端版本
	private static String version;
	
	/**
	 * Filled lazily by reloadConfig on the first getConfig call. configFile is pointed at
	 * config.yml in the data folder by saveDefaultConfig or reloadConfig, whichever runs first.
	 */
	private YamlConfiguration config = null;
	private File configFile = null;
	
	/**
	 * Same lazy pattern for data.yml, through reloadData, getData and saveDefaultData.
	 */
	private YamlConfiguration data = null;
	private File dataFile = null;

	// CatServer 地图ID重复bug标记
	public static boolean catServerBug = false;

	@Override
	public void onEnable() {

		// The default files are written first so that the getConfig call on the next lines reads
		// an existing file.
		saveDefaultConfig();
		saveDefaultData();
		// A key missing from the config keeps the field's built-in default.
		location = getConfig().contains("location") ? getConfig().getString("location") : location;
		apiLocation = getConfig().contains("api_location") ? getConfig().getString("api_location") : apiLocation;
		
		// 开始启动
		Bukkit.getLogger().info("====== McPay > 开始启动 ======");
		
		// 实例化主类
		main = this;

		// 注册指令
		Bukkit.getPluginCommand("mcpay").setExecutor(new Command(this));

		// 注册支付及界面事件监听
		getServer().getPluginManager().registerEvents(new PayListener(), this);
		getServer().getPluginManager().registerEvents(new PayInventoryListener(this), this);
		getServer().getPluginManager().registerEvents(new PaymentInventoryListener(this), this);
		getServer().getPluginManager().registerEvents(new PayRecordInventoryListener(this), this);

		// 玩家事件监听
		getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
		// 定时任务
		// 异步运行，每30t执行一次
		Bukkit.getScheduler().runTaskTimerAsynchronously(this, new AsyncRunable(), 0l, 30l);

		// 定时任务
		// 同步运行，每20t执行一次
		Bukkit.getScheduler().runTaskTimer(this, new TaskRunable(), 0l, 20l);

		// Takes the first x.y or x.y.z found in the server version string, e.g. "(MC: 1.12.2)" gives
		// "1.12.2" and "(MC: 1.10)" gives "1.10"; with no match the version falls back to "1.7.2".
		Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)(\\.(\\d+))?");
		Matcher matcher = pattern.matcher(Bukkit.getVersion());
		if (matcher.find()) {
			version = matcher.group(0);
		}else{
			version = "1.7.2";
		}
		
		// This exact server string is set to "1.14" by name.
		if ("git-Paper-17 (MC: 1.14)".equals(Bukkit.getVersion())) {
			version = "1.14";
		}
		
		// The offhand swap listener is registered only when compareVersion ranks the detected
		// version at or above 1.9. For example, 1.12.2 registers it, while 1.8.8 and the fallback
		// 1.7.2 do not.
		if(Base.compareVersion(getVersion(),"1.9") >= 0){
			getServer().getPluginManager().registerEvents(new PlayerSwapHandItemListener(), this);// 副手切换事件
		}

		Bukkit.getLogger().info("> 当前插件版本: " + plugin_versions);
		Bukkit.getLogger().info("> 当前服务端版本: " + version);
		
		if(Bukkit.getPluginManager().getPlugin("PlayerPoints") != null){
			// The PlayerPoints plugin instance is cast to reach its API. If getAPI gives null,
			// that is only logged, and getPointsApi later returns null.
			PointsApi = ((PlayerPoints) Bukkit.getPluginManager().getPlugin("PlayerPoints")).getAPI();
			if(PointsApi == null){
				Bukkit.getLogger().info("> PlayerPoints兼容失败，可能会造成发货异常");
			}
		}else{
			Bukkit.getLogger().info("> PlayerPoints插件未安装，可能会造成发货异常");
		}
		
		Bukkit.getLogger().info("> PlayerPoints 已兼容");
		
		if(Bukkit.getPluginManager().getPlugin("Vault") != null){
			// If the economy lookup fails here, getEconomy tries again on each later call while
			// economy is still null.
			if(!setupEconomy()){
				Bukkit.getLogger().info("> Vault插件兼容失败，可能会造成发货异常");
			}
		}else{
			Bukkit.getLogger().info("> Vault插件未安装，可能会造成发货异常");
		}
		
		Bukkit.getLogger().info("> Vault 已兼容");
		
		// CatServer重复ID Bug检查
		if( Bukkit.getWorlds().size()>0 && Bukkit.getWorlds().get(0) != null){
			// Two maps are created on the first world at every enable. If both get id 0,
			// catServerBug is set; the check runs only when a world is loaded.
			MapView m1 = Bukkit.createMap(Bukkit.getWorlds().get(0));
			MapView m2 = Bukkit.createMap(Bukkit.getWorlds().get(0));
			if(m1.getId() == 0 && m2.getId() == 0){
				catServerBug = true;
				Bukkit.getLogger().info("> CatServer 出现bug，已兼容");
			}
		}
		
		Bukkit.getLogger().info("====== McPay > 启动完成 ======");

		// Merchant verification runs as an async task, so Api.verify runs off the main server
		// thread; the task only writes to the log.
		Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
			
			@Override
			public void run() {
				// 验证商户信息合法性
				Map<String, String> verify = Api.verify();
				if (verify.get("result") == "0"){
					Bukkit.getLogger().info("====== McPay > 商户信息验证失败 ======");
					Bukkit.getLogger().info("> 接口异常，请稍后重试");
					Bukkit.getLogger().info("====== McPay > 完成 ======");
					return;
				}else if(verify.get("result") == "1"){
					Bukkit.getLogger().info("====== McPay > 商户信息验证失败 ======");
					Bukkit.getLogger().info("> " + verify.get("msg"));
					Bukkit.getLogger().info("====== McPay > 完成 ======");
					return;
				}else if(verify.get("result") == "2"){
					Bukkit.getLogger().info("====== McPay > 商户信息验证成功 ======");
					String msg = verify.get("msg");
					// The success message packs several log lines into one string, joined by the
					// literal separator {|}. For example, "a{|}b" logs "a" and "b" on separate
					// lines.
					String[] msgarr = msg.split("\\{\\|\\}");
					for(String line:msgarr){
						Bukkit.getLogger().info(line);
					}
					Bukkit.getLogger().info("====== McPay > 完成======");
				}
			}
		});
	}

	// 卸载时归还物品并关闭本插件界面
	@Override
	public void onDisable() {
		Bukkit.getLogger().info("====== McPay > 开始卸载 ======");

		// 归还支付玩家的商品以及二维码
		Bukkit.getLogger().info("> 正在回收支付中玩家的二维码以及返还物品...");
		// Loops over a copy of the keys because entries are removed inside the loop. Players who
		// are not online are skipped, and their entries stay in the map.
		if (main.getTradePlayer().size() > 0) {
			for (String i : new ArrayList<String>(main.getTradePlayer().keySet())) {
				if (Bukkit.getPlayerExact(i) == null) {
					continue;
				}
				Player p = Bukkit.getPlayerExact(i);
				// Slot 4 is always cleared, which removes the code item held during a trade. The
				// saved item goes back into that slot only when one was recorded.
				p.getInventory().setItem(4, null);
				if (main.getTradePlayer().get(p.getName()).item != null) {
					p.getInventory().setItem(4, main.getTradePlayer().get(p.getName()).item);
				}
				main.getTradePlayer().remove(p.getName());
			}
		}

		// 使用反射关闭玩家打开的本插件界面
		Bukkit.getLogger().info("> 正在关闭未关闭界面玩家的界面..");
		
		// getOnlinePlayers is looked up by reflection because its return type differs between
		// server versions. A direct call compiled against one signature would fail to link on the
		// other.
		try {
			// 获取 Bukkit 类中的 getOnlinePlayers 方法
	        Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
	        Method getOnlinePlayersMethod = bukkitClass.getMethod("getOnlinePlayers");

	        // 调用 getOnlinePlayers 方法来获取玩家列表
	        Object playersObj = getOnlinePlayersMethod.invoke(null);

	        // 处理不同版本的返回类型
	        if (playersObj instanceof Collection) {
	            // 新版本返回的是 Collection 类型
	            Collection<? extends Player> onlinePlayers = (Collection<? extends Player>) playersObj;
	            for (Player i : onlinePlayers) {
					// Each null check guards one step of the chain. Only a top inventory whose
					// holder is one of the plugin's three holder types gets closed; other open
					// inventories are left alone.
					if (i.getOpenInventory() != null) {
						if (i.getOpenInventory().getTopInventory() != null) {
							if (i.getOpenInventory().getTopInventory().getHolder() != null) {
								InventoryHolder holder = i.getOpenInventory().getTopInventory().getHolder();
								if (holder instanceof PayInventoryHolder || holder instanceof PaymentInventoryHolder
										|| holder instanceof PayRecordInventoryHolder) {
									i.closeInventory();
								}
							}
						}
					}
				}
	        } else {
	            // 老版本返回的是 Player[] 数组
	            Player[] onlinePlayers = (Player[]) playersObj;
	            for (Player i : onlinePlayers) {
					if (i.getOpenInventory() != null) {
						if (i.getOpenInventory().getTopInventory() != null) {
							if (i.getOpenInventory().getTopInventory().getHolder() != null) {
								InventoryHolder holder = i.getOpenInventory().getTopInventory().getHolder();
								if (holder instanceof PayInventoryHolder || holder instanceof PaymentInventoryHolder
										|| holder instanceof PayRecordInventoryHolder) {
									i.closeInventory();
								}
							}
						}
					}
				}
	        }
	    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | ClassNotFoundException e) {
	        // 捕获异常，处理反射调用失败的情况
	        e.printStackTrace();
	        // On a reflection failure the method returns early, so the success message below is
	        // not logged.
	        Bukkit.getLogger().info("> 尝试关闭未关闭界面玩家的界面失败！");
			Bukkit.getLogger().info("====== McPay > 已卸载 ======");
			return;
	    }
		Bukkit.getLogger().info("> 关闭未关闭界面玩家的界面成功！");
		

		Bukkit.getLogger().info("====== McPay > 已卸载 ======");
	}

	/**
	 * Created on the first call and reused on every call after that.
	 */
	public Gui getGui() {
		if (gui == null) {
			gui = new Gui();
		}
		return gui;
	}

	/**
	 * Returns the live ConcurrentHashMap, not a copy, keyed by exact player name. onDisable
	 * removes entries from it directly.
	 */
	public Map<String, GuiTrade> getTradePlayer() {
		return tradePlayer;
	}

	/**
	 * Logs only while the static flag is true. The parameter shadows the field, which is why the
	 * flag is read as McPay.debug.
	 */
	public static void debug(String debug) {
		if (McPay.debug) {
			Bukkit.getLogger().info(debug);
		}
	}

	/**
	 * Calls setupEconomy again on each call while economy is null, so a provider registered after
	 * enable is still picked up. Returns null if there is none.
	 */
	public Economy getEconomy() {
		if (economy == null) {
			setupEconomy();
		}
		return economy;
	}

	/**
	 * Looks up the Economy registration in the services manager. Returns true only when a provider
	 * was found and stored.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager()
				.getRegistration(Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}
		return (economy != null);
	}

	/**
	 * Set once in onEnable; stays null when PlayerPoints is absent or its API was not available.
	 */
	public PlayerPointsAPI getPointsApi() {
		return PointsApi;
	}

	/**
	 * Returns null until onEnable has run its version detection.
	 */
	public static String getVersion(){
		return version;
	}
	
	/**
	 * Reads config.yml as raw bytes and decodes them as UTF-8 before parsing, so non-ASCII text
	 * loads the same whatever the platform's default charset is. A parse error is only printed,
	 * and config still refers to the new YamlConfiguration.
	 */
	@Override
	public void reloadConfig(){

		if (configFile == null) {
			configFile = new File(getDataFolder(), "config.yml");
		}

		byte[] bytes = null;
		try {
			bytes = Files.readAllBytes(configFile.toPath());
		} catch (IOException e) {
			e.printStackTrace();
		}

		String str = new String(bytes, StandardCharsets.UTF_8);

		config = new YamlConfiguration();
		try {
			config.loadFromString(str);
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads on the first call, so every caller gets the UTF-8 loaded copy instead of the base
	 * class's copy.
	 */
	@Override
	public FileConfiguration getConfig() {
		if (this.config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * Copies the bundled config.yml only when the file is absent. It also fixes configFile for
	 * later reloads and saves.
	 */
	@Override
	public void saveDefaultConfig(){

		if (this.configFile == null) {
			this.configFile = new File(getDataFolder(), "config.yml");
		}

		if (!this.configFile.exists()) {// 文件已存在时不覆盖
			saveResource("config.yml", false);
		}

	}

	@Override
	public void saveConfig() {
		// Does nothing until the configuration has been loaded and the file path has been set.
		if (config == null || configFile == null) {
			return;
		}
		try {
			getConfig().save(configFile);
		} catch (IOException ex) {
			getLogger().log(Level.SEVERE, "无法将配置文件保存到" + configFile, ex);
		}
	}

	public File getConfigFile() {
		return configFile;
	}

	/**
	 * Changes which file later reloadConfig and saveConfig calls use; nothing is read or written
	 * here.
	 */
	public void setConfigFile(File newconfig) {
		this.configFile = newconfig;
	}

	/**
	 * Replaces the in-memory configuration; it is written to disk only when saveConfig is called.
	 */
	public void setConfig(YamlConfiguration config) {
		this.config = config;
	}
	
	/**
	 * Works like reloadConfig, but for data.yml and the data field.
	 */
	public void reloadData(){

		if (dataFile == null) {
			dataFile = new File(getDataFolder(), "data.yml");
		}

		byte[] bytes = null;
		try {
			bytes = Files.readAllBytes(dataFile.toPath());
		} catch (IOException e) {
			e.printStackTrace();
		}

		String str = new String(bytes, StandardCharsets.UTF_8);

		data = new YamlConfiguration();
		try {
			data.loadFromString(str);
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads data.yml on the first call and returns the same object after that.
	 */
	public FileConfiguration getData() {
		if (this.data == null) {
			reloadData();
		}
		return data;
	}

	/**
	 * Copies the bundled data.yml only when the file is missing, and sets dataFile for later use.
	 */
	public void saveDefaultData(){
		
		if (this.dataFile == null) {
			this.dataFile = new File(getDataFolder(), "data.yml");
		}
		
		if (!this.dataFile.exists()) {// 文件已存在时不覆盖
			saveResource("data.yml", false);
		}

	}

	/**
	 * Like saveConfig, this skips writing when either the data or its file has not been set.
	 */
	public void saveData() {
		if (data == null || dataFile == null) {
			return;
		}
		try {
			getData().save(dataFile);
		} catch (IOException ex) {
			getLogger().log(Level.SEVERE, "无法将配置文件保存到" + dataFile, ex);
		}
	}

	public File getDataFile() {
		return dataFile;
	}
	
	/**
	 * Changes the file used by later reloadData and saveData calls.
	 */
	public void setDataFile(File newdata) {
		this.dataFile = newdata;
	}

	/**
	 * Replaces the in-memory data; it is written to disk only when saveData is called.
	 */
	public void setData(YamlConfiguration data) {
		this.data = data;
	}
	
}
