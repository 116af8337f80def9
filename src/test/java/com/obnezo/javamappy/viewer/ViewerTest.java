/*
 * Checks MapViewer, LayerViewer and TiledLayerWrapper on the sample map by drawing into a 16 x 8
 * MIDP image, which holds 4 x 2 blocks of 4 pixels. Every second pixel of a line is compared as
 * letters, so each block gives two letters. The tests cover scrolling, animation, tile-sheet and
 * per-image renderers, pillars and staggered rows, with the emulator started once for the class
 * before any test runs.
 */
package com.obnezo.javamappy.viewer;

import static com.obnezo.javamappy.test.Fmp.sample;
import static org.junit.Assert.assertEquals;

import com.obnezo.javamappy.LayerState;
import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.test.Emulator;
import com.obnezo.javamappy.test.Fmp;
import com.obnezo.javamappy.viewer.render.MIDP10Renderer;
import com.obnezo.javamappy.viewer.render.MIDP10RendererAlt;
import com.obnezo.javamappy.viewer.render.MIDP20Renderer;
import com.obnezo.javamappy.viewer.render.Renderer;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MapViewer and LayerViewer drawing the sample map (see Fmp.sample) into a MIDP image.
 */
public class ViewerTest {

	private static final String SHEET = "/javamappy/tiles.png";

	/**
	 * JUnit makes a new instance for each test method, so each test starts with a fresh image.
	 */
	private final Image screen = Image.createImage(16, 8);

	@BeforeClass
	public static void startEmulator() {
		Emulator.start();
	}

	/** Every second pixel of the line y, as letters (see Fmp.row) */
	static String row(Image image, int y) {
		int[] line = new int[image.getWidth()];
		image.getRGB(line, 0, line.length, 0, y, line.length, 1);
		return Fmp.row(line);
	}

	@Test
	public void mapViewerDrawsTheMapGraphicsScrollsAndAnimates() {
		Map map = sample(24, 0, 0, false);
		MapViewer viewer = new MapViewer(map, new MIDP20Renderer(map), 16, 8);
		viewer.draw(screen.getGraphics(), true);
		// Row 0 holds blocks 1, 2 and 3 and then animation 0, which first shows block 2, giving R,
		// G, B, G.
		assertEquals("RRGGBBGG", row(screen, 1));
		// layer 1: white left half over red, its right half transparent
		assertEquals("GGWRRRGG", row(screen, 5));
		viewer.setPixelX(2);
		viewer.draw(screen.getGraphics(), true);
		// Two pixels right, column 0 gives one letter and the fifth column enters with the white
		// left half of block 4.
		assertEquals("RGGBBGGW", row(screen, 1));
		viewer.setBlockX(1);
		viewer.addBlockY(1);
		viewer.draw(screen.getGraphics(), true);
		// The line starts at the left edge of column 1 of map row 1 (W R, R R, G G, B B), so
		// setBlockX replaces the 2-pixel offset instead of adding to it.
		assertEquals("WRRRGGBB", row(screen, 1));
		viewer.setPixelX(0);
		viewer.setPixelY(0);
		viewer.updateAnimBlocks();
		viewer.draw(screen.getGraphics(), true);
		// Back at the origin, updateAnimBlocks moves animation 0 on to block 4, so column 3 now
		// shows white then red.
		assertEquals("RRGGBBWR", row(screen, 1));
	}

	@Test
	public void renderersDrawTileSheetsAndSkipTheBlankTile() throws IOException {
		Map map = sample(24, 0, 0, false);
		// no blank tile in the sheet: image n is sheet tile n - 1, image 0 is not drawn
		Renderer renderer = new MIDP20Renderer(map, SHEET, false);
		new LayerViewer(map.getLayers()[0], map.getMapHeader(), renderer, 16, 8).draw(screen.getGraphics(), false);
		assertEquals("KKRRGGRR", row(screen, 1));
		assertEquals("RRGGKKRR", row(screen, 5));
		new LayerViewer(map.getLayers()[1], map.getMapHeader(), renderer, 16, 8).draw(screen.getGraphics(), false);
		assertEquals("RRBBKKRR", row(screen, 5));

		Map[] maps = { sample(24, 0, 0, false), sample(24, 0, 0, false), sample(24, 0, 0, false) };
		Renderer[] renderers = { new MIDP10Renderer(maps[0]), new MIDP10Renderer(maps[1], SHEET, true),
				new MIDP10RendererAlt(maps[2], new String[] { "/javamappy/red.png", "/javamappy/green.png", "/javamappy/blue.png" }, false) };
		for (int i = 0; i < maps.length; i++) {
			// Fills the screen with the default black colour, so a renderer that draws nothing
			// cannot pass on the previous renderer's pixels.
			screen.getGraphics().fillRect(0, 0, 16, 8);
			new LayerViewer(maps[i].getLayers()[0], maps[i].getMapHeader(), renderers[i], 16, 8).drawBackground(screen.getGraphics(), false);
			// Only background images are drawn, and row 0 has no foreground, so the line matches
			// the full map drawing.
			assertEquals(renderers[i].getClass().getName(), "RRGGBBGG", row(screen, 1));
		}
	}

	@Test
	public void pillarsRiseAndStaggeredRowsShift() {
		// block 5 at row 4 continues 4 block heights up into block 6, drawn on its left half only
		Map map = sample(24, 0, 0, true);
		new LayerViewer(map.getLayers()[0], map.getMapHeader(), new MIDP20Renderer(map), 16, 8).draw(screen.getGraphics(), false);
		assertEquals("BRGGBBGG", row(screen, 1));

		// odd map rows are drawn 2 pixels right and down of the even rows
		map = sample(24, 2, 2, false);
		Image staggered = Image.createImage(12, 6);
		new LayerViewer(map.getLayers()[0], map.getMapHeader(), new MIDP20Renderer(map), 12, 6).draw(staggered.getGraphics(), false);
		assertEquals("GGBBRR", row(staggered, 1));
		assertEquals("BRRGGB", row(staggered, 3));
	}

	@Test
	public void aChainFlagOnTheLastBlockEndsThePillar() {
		Map map = sample(24, 0, 0, true);
		LayerState[] blocks = map.getLayers()[0].getBlocks();
		blocks[blocks.length - 1].setLayerFlag(1, true);
		new LayerViewer(map.getLayers()[0], map.getMapHeader(), new MIDP20Renderer(map), 16, 8).draw(screen.getGraphics(), false);
		// The flag leaves the line as it is in the pillar test above, with column 0 still showing
		// the blue left half.
		assertEquals("BRGGBBGG", row(screen, 1));
	}

	@Test
	public void tiledLayerWrapperFillsCellsAndAnimatesTiles() throws IOException {
		Map map = sample(24, 0, 0, false);
		TiledLayerWrapper wrapper = new TiledLayerWrapper(map.getLayers()[0], 0, Image.createImage(SHEET), true);
		Image image = Image.createImage(20, 8);
		wrapper.getTiledLayer().paint(image.getGraphics());
		assertEquals("RRGGBBGGRR", row(image, 1));
		wrapper.animateLayer();
		wrapper.getTiledLayer().paint(image.getGraphics());
		// After one animateLayer step, column 3 shows red instead of green.
		assertEquals("RRGGBBRRRR", row(image, 1));
		// Column 3 holds a negative cell, which a MIDP TiledLayer reads as an animated tile.
		assertEquals(-1, wrapper.getTiledLayer().getCell(3, 0));
	}
}
