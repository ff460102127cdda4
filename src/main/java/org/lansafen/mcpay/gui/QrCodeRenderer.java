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
public class QrCodeRenderer extends MapRenderer {
	McPay main;
	/**
	 * Set after the first render call, even when image is null, so the canvas is drawn at most
	 * once per renderer.
	 */
	boolean rendered = false;
	BufferedImage image;
	
	MapCanvas canvas;

	public QrCodeRenderer(BufferedImage image) {
		main = McPay.main;
		this.image = image;
	}
	
	@Override
	public void render(MapView view, MapCanvas canvas, Player player) {
		this.canvas=canvas;
		if (rendered)
			return;
		if(image == null){
			rendered = true;
			return;
		}
		canvas.drawImage(0, 0, image);
		if(Base.compareVersion(McPay.getVersion(), "1.8")<0) {
			//刷图
			new MapRunnable(player);
		}
		rendered = true;
	} 
}
