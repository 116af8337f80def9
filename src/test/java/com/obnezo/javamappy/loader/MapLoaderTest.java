/*
 * Loads FMP maps built in memory by the Fmp helper through MapLoader.loadMap and checks what the
 * loader makes of them: header values, palette, layers and their block indices, block flags,
 * animations and pixel data. One test uses a ready sample, another builds a type 0 map chunk by
 * chunk, a third runs each colour depth with its colour key, and the last feeds inputs the loader
 * refuses with a MappyException and a message.
 */
package com.obnezo.javamappy.loader;

import static org.junit.Assert.*;

import com.obnezo.javamappy.Layer;
import com.obnezo.javamappy.LayerState;
import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.MapHeader;
import com.obnezo.javamappy.MappyException;
import com.obnezo.javamappy.PixelData;
import com.obnezo.javamappy.test.Fmp;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class MapLoaderTest {

	@Test
	public void loadsAnFmpMap() {
		Map map = Fmp.sample(8, 0, 0, false);
		MapHeader header = map.getMapHeader();
		// The nine header values are compared as one array, so a failure shows them all at once.
		assertArrayEquals(new int[] { 5, 6, 4, 4, 8, 5, 4, 4, 0 }, new int[] { header.getMapBlockWidth(), header.getMapBlockHeight(),
				header.getBlockWidth(), header.getBlockHeight(), header.getColourDepth(), header.getChromeKeyIndex(),
				header.getBlockGapX(), header.getBlockGapY(), header.getBlockStaggerX() });
		// Palette colours come back as plain RGB with no alpha byte, unlike the ARGB pixels below.
		assertEquals(0xFF0000, map.getColours()[1]);

		Layer body = map.getLayers()[0];
		assertEquals(2, map.getLayers().length);
		// The -1 index goes with the animated cell at (3, 0), whose block comes from the animation
		// rather than from the index.
		assertEquals(-1, body.getBlockIndex(3, 0));
		assertEquals(4, map.getLayers()[1].getBlockIndex(1, 1));
		LayerState[] blocks = body.getBlocks();
		assertEquals(4, blocks[4].getLayer(1));
		assertTrue(blocks[5].isLayerFlag(1) && blocks[6].isLayerFlag(2) && !blocks[6].isLayerFlag(1));
		// animation 0 loops over blocks 2 and 4
		assertSame(blocks[2], body.getBlock(3, 0));
		// One advance moves the animation from block 2 to block 4, and getBlock at (3, 0) follows
		// it.
		map.getAnimBlocks()[0].advance();
		assertSame(blocks[4], body.getBlock(3, 0));

		PixelData image = map.getImageData()[4];
		// Image 4 has two views: raw ARGB pixels, where pixel 3 has alpha 0, and palette indexes,
		// where pixel 3 holds 5, the header's colour key index.
		assertEquals(0xFFFFFFFF, image.getRawPixelData()[0]);
		assertEquals(0x00FF00FF, image.getRawPixelData()[3]);
		assertEquals(5, image.getCmapPixelData()[3]);
		assertTrue(image.hasTransparentPixels());
		assertFalse(map.getImageData()[1].hasTransparentPixels());
	}

	@Test
	public void convertsMapType0OffsetsLittleEndianAndShortHeader() {
		Fmp fmp = new Fmp(true);
		// 24-byte header: 2 x 1 blocks of 1 x 1 pixel, 16-bit, no colour key
		fmp.chunk("MPHD", "11112222222222", 1, 0, 1, 0, 2, 1, 0, 0, 1, 1, 16, 32, 2, 2);
		int[] bkdt = new int[24];
		bkdt[12] = 2; // image 1 as a byte offset into BGFX
		bkdt[16] = 7;
		bkdt[18] = -2;
		bkdt[20] = 200;
		bkdt[23] = 0x01 | 0x10 | 0x80;
		fmp.chunk("BKDT", Fmp.BKDT, bkdt);
		// frames: block offsets 32, 0; positions back from the end of the 40-byte chunk
		fmp.chunk("ANDT", "4411114441111444", 32, 0, 255, 0, 0, 0, 0, 0, 0, 1, 3, 2, 0, -36, -40, -32);
		fmp.chunk("BGFX", "2", 0xF81F, 0x07E0);
		fmp.chunk("BODY", "2", 32, -16);
		Map map = fmp.load();

		MapHeader header = map.getMapHeader();
		// The gaps asserted here equal the 1 x 1 block size, and -1 is the key index when there is
		// no colour key.
		assertArrayEquals(new int[] { 1, 1, -1 }, new int[] { header.getBlockGapX(), header.getBlockGapY(), header.getChromeKeyIndex() });
		Layer body = map.getLayers()[0];
		// The first cell holds block 1; the second holds -1, the animated cell read further down.
		assertArrayEquals(new short[] { 1, -1 }, body.getLayerData()[0]);
		LayerState block = body.getBlocks()[1];
		assertArrayEquals(new int[] { 1, 7, -2, 200 }, new int[] { block.getLayer(0), block.getIndex(1), block.getIndex(3), block.getIndex(5) });
		assertTrue(block.isSwitch(20) && !block.isSwitch(24) && block.isLayerFlag(0) && block.isLayerFlag(3) && !block.isLayerFlag(1));
		// the animation stands on its second frame, block 0
		assertSame(body.getBlocks()[0], body.getBlock(1, 0));
		// With two frames taking turns, three advances end on the other frame, the block at index
		// 1.
		for (int i = 0; i < 3; i++)
			map.getAnimBlocks()[0].advance();
		assertSame(block, body.getBlock(1, 0));
		// The 16-bit BGFX values come back as opaque ARGB: the first as magenta, the second as
		// green.
		assertArrayEquals(new int[] { 0xFFFF00FF, 0xFF00FF00 }, new int[] { map.getImageData()[0].getRawPixelData()[0],
				map.getImageData()[1].getRawPixelData()[0] });
	}

	@Test
	public void readsEachColourDepthWithItsColourKey() {
		// depth, bytes per pixel, the key magenta and a colour in that depth, the colour as ARGB
		int[][] cases = { { 15, 2, 0x7C1F, 0x03E0, 0xFF00FF00 }, { 24, 3, 0xFF00FF, 0x123456, 0xFF123456 },
				{ 32, 4, 0xFF00FF, 0x123456, 0xFF123456 } };
		// The first image holds the key colour and must count as transparent; the second holds the
		// test colour and must come out as the opaque ARGB of the last column, so 15-bit 0x03E0
		// becomes 0xFF00FF00.
		for (int[] c : cases) {
			Fmp fmp = new Fmp(false);
			fmp.chunk("MPHD", Fmp.MPHD, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, c[0], 32, 1, 2, 0, 255, 0, 255, 1, 1, 0, 0, 0, 0);
			fmp.chunk("BGFX", String.valueOf(c[1]), c[2], c[3]);
			PixelData[] images = fmp.load().getImageData();
			assertTrue("depth " + c[0], images[0].hasTransparentPixels());
			assertEquals("depth " + c[0], c[4], images[1].getRawPixelData()[0]);
		}
	}

	@Test
	public void rejectsWhatItCannotRead() {
		// A RIFF header is refused by its first bytes, before any chunk is read.
		assertEquals("Not an FMP/FMA map: no FORM/FMAP header", fail("RIFF\0\0\0\4WAVE".getBytes()).getMessage());
		// A header naming map type 2 is refused, and a map one byte shorter than its chunks need
		// is reported as cut short.
		byte[] map = new Fmp(false).chunk("MPHD", Fmp.MPHD, 1, 0, 0, 2, 1, 1).bytes();
		assertTrue(fail(map).getMessage().startsWith("Map type 2 is not handled"));
		byte[] sample = new Fmp(false).chunk("BODY", "2", 1, 2, 3).bytes();
		assertTrue(fail(Arrays.copyOf(sample, sample.length - 1)).getMessage().startsWith("The map is cut short"));
	}

	/**
	 * assertThrows both requires the MappyException and returns it, so each case can check its
	 * message.
	 */
	private static MappyException fail(byte[] bytes) {
		return assertThrows(MappyException.class, () -> MapLoader.loadMap(new ByteArrayInputStream(bytes)));
	}
}
