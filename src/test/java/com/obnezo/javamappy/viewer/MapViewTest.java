/*
 * Draws the sample map through the older MapView and its LayerViews with a TileSheetPainter. It
 * checks sampled pixel lines after a plain draw of layer 0, after layer 1 is drawn on top, and
 * after a 2-pixel scroll and a fresh render.
 */
package com.obnezo.javamappy.viewer;

import static org.junit.Assert.assertEquals;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.test.Emulator;
import com.obnezo.javamappy.test.Fmp;
import com.obnezo.javamappy.viewer.render.TileSheetPainter;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The older MapView and LayerView drawing the sample map (see Fmp.sample) with TileSheetPainter.
 */
public class MapViewTest {

	@Test
	public void layerViewsDrawScrollAndAnimate() throws IOException {
		Emulator.start();
		Map map = Fmp.sample(24, 0, 0, false);
		MapView view = new MapView(map, new TileSheetPainter(map, "/javamappy/tiles.png", true), 16, 8, 0, 0);
		Image screen = Image.createImage(16, 8);
		view.getLayerViews()[0].draw(screen.getGraphics(), false);
		assertEquals("RRGGBBGG", row(screen, 1));
		view.getLayerViews()[1].drawBlockLayer(screen.getGraphics(), 1);
		// Here layer 1's block at column 1 comes out white across both of its letters, unlike the
		// MapViewer draw in ViewerTest.
		assertEquals("GGWWRRGG", row(screen, 5));
		view.setPixelX(2);
		view.render();
		view.getLayerViews()[0].draw(screen.getGraphics(), false);
		assertEquals("RGGBBRRR", row(screen, 1));
	}

	private static String row(Image image, int y) {
		int[] line = new int[image.getWidth()];
		image.getRGB(line, 0, line.length, 0, y, line.length, 1);
		return Fmp.row(line);
	}
}
