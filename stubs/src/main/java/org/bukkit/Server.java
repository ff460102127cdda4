/*
 * A class where Bukkit has an interface: constructing it installs it as Bukkit's server and starts
 * the scheduler, and callers drive plug-ins and players by hand.
 */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Minecraft server: one world, its players, plug-ins, commands, maps and ticking scheduler. */
public class Server {
	private final File folder;
	private final String version;
	private final boolean catserver;
	private final Logger logger = Logger.getAnonymousLogger();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Map<String, PluginCommand> commands = new ConcurrentHashMap<String, PluginCommand>();
	private final Map<String, Player> players = new ConcurrentHashMap<String, Player>();
	private final List<World> worlds = Collections.singletonList(new World("world"));
	private short maps = 0;
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			logger.info(message);
		}

		public boolean isOp() {
			return true;
		}
	};

	public Server(File folder, String version, boolean catserver) {
		this.folder = folder;
		this.version = version;
		this.catserver = catserver;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(System.out);
				}
			}

			public void flush() {
			}

			public void close() {
			}
		});
		Bukkit.setServer(this);
		scheduler.start();
	}

	/** Creates, registers and enables the plug-in that a plugin.yml text describes. */
	public JavaPlugin loadPlugin(String description) throws InvalidConfigurationException, ReflectiveOperationException {
		YamlConfiguration yml = new YamlConfiguration();
		yml.loadFromString(description);
		String name = yml.getString("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getString("main")).newInstance();
		plugin.init(name, new File(folder, "plugins/" + name), this);
		ConfigurationSection section = yml.getConfigurationSection("commands");
		if (section != null) {
			for (String command : section.getKeys()) {
				commands.put(command, new PluginCommand(section.getString(command + ".usage")));
			}
		}
		pluginManager.addPlugin(plugin);
		logger.info("Enabling " + name + " v" + yml.getString("version"));
		plugin.onEnable();
		return plugin;
	}

	/** Disables the plug-ins, last loaded first, on the main thread, then stops the scheduler. */
	public void stop() {
		scheduler.callSync(new Runnable() {
			public void run() {
				List<JavaPlugin> plugins = pluginManager.getPlugins();
				Collections.reverse(plugins);
				for (JavaPlugin plugin : plugins) {
					logger.info("Disabling " + plugin.getName());
					plugin.onDisable();
				}
			}
		});
		scheduler.stop();
	}

	public Player join(String name, boolean op) {
		Player player = new Player(name, op, new Location(worlds.get(0), 0, 64, 0));
		players.put(name, player);
		logger.info(name + " joined the game");
		return player;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getName());
		logger.info(player.getName() + " left the game");
	}

	/** Runs a plug-in command's executor, sending its usage when it returns false; other lines are only logged. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			logger.info(sender.getName() + " issued server command: " + commandLine);
			return false;
		}
		// An executor that was never set fails here; in Bukkit a plug-in command's default
		// executor is its owning plug-in.
		if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)) && command.getUsage() != null) {
			for (String line : command.getUsage().replace("<command>", words[0]).split("\n")) {
				sender.sendMessage(line);
			}
		}
		return true;
	}

	public synchronized MapView createMap(World world) {
		// With catserver set every map gets id 0; Bukkit gives each created map its own id.
		return new MapView(catserver ? 0 : maps++);
	}

	public File getFolder() {
		return folder;
	}

	public String getVersion() {
		return "stand-in (MC: " + version + ")";
	}

	/** Whether this server's version is at least the given one, compared number by number. */
	public boolean isAtLeast(String other) {
		String[] mine = version.split("\\."), theirs = other.split("\\.");
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			int a = i < mine.length ? Integer.parseInt(mine[i]) : 0, b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return true;
	}

	public Logger getLogger() {
		return logger;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public Player getPlayerExact(String name) {
		return players.get(name);
	}

	public Collection<? extends Player> getOnlinePlayers() {
		// A snapshot copy that callers may change; Bukkit returns an unmodifiable live view.
		return new ArrayList<Player>(players.values());
	}

	public CommandSender getConsoleSender() {
		return console;
	}
}
