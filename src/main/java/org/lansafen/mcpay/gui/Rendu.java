package org.lansafen.mcpay.gui;

import java.awt.image.BufferedImage;

import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;
import org.lansafen.mcpay.MapRunnable;
import org.lansafen.mcpay.McPay;
import org.lansafen.mcpay.util.Base;

//重写MapRenderer 制作二维码地图
public class Rendu extends MapRenderer {
	McPay main;
	/**
	 * Set after the first render call, even when images is null, so the canvas is drawn at most
	 * once per renderer.
	 */
	boolean estRendu = false;
	BufferedImage images;
	
	MapCanvas canvas;

	public Rendu(BufferedImage images) {
		main = McPay.main;
		this.images = images;
	}
	
	@Override
	public void render(MapView view, MapCanvas canvas, Player player) {
		this.canvas=canvas;
		if (estRendu)
			return;
		if(images == null){
			estRendu = true;
			return;
		}
		canvas.drawImage(0, 0, images);
		if(Base.compareVersion(McPay.getVersion(), "1.8")<0) {
			//刷图
			new MapRunnable(player);
		}
		estRendu = true;
	} 
}
