/*
 * Imitates a plug-in base class whose configuration methods do nothing.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/** Stand-in for the base class of a plug-in, which the stand-in server creates and enables. */
public class JavaPlugin {
	private String name;
	private File dataFolder;
	private Server server;

	public final void init(String name, File dataFolder, Server server) {
		this.name = name;
		this.dataFolder = dataFolder;
		this.server = server;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public String getName() {
		return name;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return server.getLogger();
	}

	/** Copies a resource of the plug-in's classpath into its data folder. */
	public void saveResource(String path, boolean replace) {
		File file = new File(dataFolder, path);
		if (file.exists() && !replace) {
			return;
		}
		file.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalArgumentException("No resource " + path);
			}
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("Could not save " + path, e);
		}
	}

	/**
	 * Gives null in this stub, unlike Bukkit, which loads config.yml into a FileConfiguration.
	 */
	public FileConfiguration getConfig() {
		return null;
	}

	public void reloadConfig() {
	}

	public void saveDefaultConfig() {
	}

	public void saveConfig() {
	}
}
