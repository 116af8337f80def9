package com.obnezo.javamappy.viewer.render;

import static com.obnezo.javamappy.test.Fmp.sample;
import static org.junit.Assert.assertEquals;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.test.Fmp;
import com.obnezo.javamappy.viewer.MapViewer;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.junit.Test;

/**
 * The JDK renderers drawing the sample map (see Fmp.sample) through MapViewer into an AWT image.
 */
public class JdkRendererTest {

	/**
	 * Checks the top block row at y 1 and the second at y 5, with the renderer's class name
	 * labelling a failure.
	 */
	private static void assertDraws(String top, String second, Map map, Renderer renderer) {
		BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		new MapViewer(map, renderer, 16, 8).draw(image.getGraphics(), true);
		int[] line = new int[16];
		assertEquals(renderer.getClass().getName(), top, Fmp.row(image.getRGB(0, 1, 16, 1, line, 0, 16)));
		assertEquals(renderer.getClass().getName(), second, Fmp.row(image.getRGB(0, 5, 16, 1, line, 0, 16)));
	}

	@Test
	public void renderersDrawTheMapGraphicsWithTheColourKeyTransparent() {
		Map map = sample(8, 0, 0, false);
		assertDraws("RRGGBBGG", "GGWRRRGG", map, new JDK11Renderer(map));
		map = sample(24, 0, 0, false);
		assertDraws("RRGGBBGG", "GGWRRRGG", map, new JDK11Renderer(map));
		map = sample(24, 0, 0, false);
		assertDraws("RRGGBBGG", "GGWRRRGG", map, new JDK12Renderer(map));
		map = sample(24, 0, 0, false);
		assertDraws("RRGGBBGG", "GGWRRRGG", map, new J2SE14Renderer(map));
	}

	@Test
	public void jdk11OpaqueImagesShowTheColourKeyInItsColour() {
		// image 4: white left half, colour key right half
		int[] depths = { 8, 24 };
		for (int i = 0; i < depths.length; i++) {
			BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			new JDK11Renderer(sample(depths[i], 0, 0, false)).drawImage(image.getGraphics(), 4, 0, 0, false, 0);
			// Drawn opaque, the key half keeps its magenta at both depths.
			assertEquals("depth " + depths[i], "WM", Fmp.row(image.getRGB(0, 1, 4, 1, null, 0, 4)));
		}
	}

	@Test
	public void j2se14RendererCutsATileSheet() throws IOException {
		Map map = sample(24, 0, 0, false);
		assertDraws("RRGGBBGG", "GGWWRRGG", map, new J2SE14Renderer(map, getClass().getResourceAsStream("/javamappy/tiles.png"), true));
		map = sample(24, 0, 0, false);
		// Without the blank-tile flag, each image is drawn from the previous sheet tile, as in the
		// MIDP sheet test.
		assertDraws("KKRRGGRR", "RRBBKKRR", map, new J2SE14Renderer(map, getClass().getResourceAsStream("/javamappy/tiles.png"), false));
	}
}
