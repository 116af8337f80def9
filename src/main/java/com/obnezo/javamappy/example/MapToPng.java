package com.obnezo.javamappy.example;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.loader.MapLoader;
import com.obnezo.javamappy.viewer.LayerViewer;
import com.obnezo.javamappy.viewer.MapViewer;
import com.obnezo.javamappy.viewer.render.JDK12Renderer;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Example of the library on the desktop: loads the FMP map beside this class (sample.fmp, with
 * its graphics) and writes the whole map as a PNG, drawn through MapViewer and JDK12Renderer.
 * <p>
 * Usage: <code>MapToPng file.png</code>
 */
public final class MapToPng {

	public static void main(String[] args) throws IOException {
		InputStream in = MapToPng.class.getResourceAsStream("sample.fmp");
		Map map = MapLoader.loadMap(in);
		in.close();

		BufferedImage image = new BufferedImage(map.getMapHeader().getMapPixelWidth(), map.getMapHeader().getMapPixelHeight(),
				BufferedImage.TYPE_INT_RGB);
		MapViewer viewer = new MapViewer(map, new JDK12Renderer(map), image.getWidth(), image.getHeight());
		Graphics g = image.getGraphics();
		// Layer 0 draws every block; the layers above skip empty blocks and keep the colour key
		// transparent.
		LayerViewer[] layers = viewer.getLayerViewers();
		for (int i = 0; i < layers.length && layers[i] != null; i++)
			layers[i].draw(g, i > 0);
		g.dispose();

		ImageIO.write(image, "png", new File(args[0]));
		System.out.println("Wrote " + args[0]);
	}
}
