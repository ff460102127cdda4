package org.bukkit.map;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Stand-in for a map: its renderers draw on one canvas, which is saved as maps/<id>.png in the run folder. */
public class MapView {
	private final short id;
	private final List<MapRenderer> renderers = new ArrayList<MapRenderer>();
	private final MapCanvas canvas = new MapCanvas();

	public MapView(short id) {
		this.id = id;
	}

	public short getId() {
		return id;
	}

	public synchronized List<MapRenderer> getRenderers() {
		return new ArrayList<MapRenderer>(renderers);
	}

	public synchronized void addRenderer(MapRenderer renderer) {
		renderers.add(renderer);
	}

	public synchronized boolean removeRenderer(MapRenderer renderer) {
		return renderers.remove(renderer);
	}

	/** Runs the renderers for a player and returns the file the canvas is written to. */
	public synchronized File render(Player player) {
		for (MapRenderer renderer : renderers) {
			renderer.render(this, canvas, player);
		}
		File file = new File(Bukkit.getServer().getFolder(), "maps/" + id + ".png");
		file.getParentFile().mkdirs();
		try {
			ImageIO.write(canvas.image, "png", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
