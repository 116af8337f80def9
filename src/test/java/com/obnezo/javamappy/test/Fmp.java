package com.obnezo.javamappy.test;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.loader.MapLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Writes FMP files for tests, and the sample map the viewer tests draw.
 */
public final class Fmp {

	/** MPHD field sizes, 40 bytes */
	public static final String MPHD = "111122222222221111222222";
	/** BKDT field sizes of one block structure, 32 bytes */
	public static final String BKDT = "444444221111";
	/** The sample palette: black, red, green, blue, white and the colour key magenta */
	public static final int[] PALETTE = { 0x000000, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF, 0xFF00FF };

	private final ByteArrayOutputStream chunks = new ByteArrayOutputStream();
	/**
	 * This sets the byte order of chunk values only. Chunk and FORM lengths are always big-endian.
	 */
	private final boolean lsb;

	public Fmp(boolean lsb) {
		this.lsb = lsb;
	}

	/**
	 * Adds a chunk; value i takes the byte count of digit i of sizes, the digits repeating.
	 */
	public Fmp chunk(String id, String sizes, int... values) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// For example, sizes "42" with 4 values writes 4, 2, 4 and 2 bytes.
		for (int i = 0; i < values.length; i++)
			write(data, values[i], sizes.charAt(i % sizes.length()) - '0', lsb);
		// id needs at least 4 characters, and only the first 4 are written.
		chunks.write(id.getBytes(), 0, 4);
		write(chunks, data.size(), 4, false);
		chunks.write(data.toByteArray(), 0, data.size());
		return this;
	}

	public byte[] bytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("FORM".getBytes(), 0, 4);
		// The FORM length counts "FMAP" too, hence the 4.
		write(out, chunks.size() + 4, 4, false);
		out.write("FMAP".getBytes(), 0, 4);
		out.write(chunks.toByteArray(), 0, chunks.size());
		return out.toByteArray();
	}

	public Map load() {
		return MapLoader.loadMap(new ByteArrayInputStream(bytes()));
	}

	private static void write(ByteArrayOutputStream out, int value, int size, boolean lsb) {
		for (int i = 0; i < size; i++)
			out.write(value >> 8 * (lsb ? i : size - 1 - i));
	}

	/**
	 * The sample: 5 x 6 blocks of 4 x 4 pixels, images 0..5 filled with PALETTE[0..5] except image
	 * 4, white on its left half and colour key on its right half. Blocks 1..3 show images 1..3,
	 * block 4 image 1 under image 4, block 5 image 1 continuing above into block 6 (image 3, left
	 * half). Animation 0 loops forward over blocks 2, 4. LYR1 holds block 4 at column 1, row 1.
	 */
	/**
	 * The pixels of a line, every second one, as letters: PALETTE index 0..5 is K, R, G, B, W, M.
	 */
	public static String row(int[] line) {
		StringBuffer letters = new StringBuffer();
		for (int x = 0; x < line.length; x += 2) {
			// binarySearch needs this ascending order, and the letters follow it. Alpha is masked
			// off, and any other colour gives '?'.
			int colour = Arrays.binarySearch(new int[] { 0, 0xFF, 0xFF00, 0xFF0000, 0xFF00FF, 0xFFFFFF }, line[x] & 0xFFFFFF);
			letters.append(colour < 0 ? '?' : "KBGRMW".charAt(colour));
		}
		return letters.toString();
	}

	public static Map sample(int depth, int staggerX, int staggerY, boolean pillars) {
		Fmp fmp = new Fmp(false);
		fmp.chunk("MPHD", MPHD, 1, 0, 0, 1, 5, 6, 0, 0, 4, 4, depth, 32, 7, 6, 5, 255, 0, 255, 4, 4, staggerX, staggerY, 0,
				pillars ? 1 : 0);
		int[] cmap = new int[768];
		// Splits each colour into red, green and blue bytes: 0xFF0000 gives FF, 00, 00. Entries
		// past the palette stay 0.
		for (int i = 0; i < PALETTE.length * 3; i++)
			cmap[i] = PALETTE[i / 3] >> 8 * (2 - i % 3);
		fmp.chunk("CMAP", "1", cmap);
		// A block's first two values go to fields 0 and 1, and a third to field 11, the flags
		// byte.
		int[][] blocks = { {}, { 1 }, { 2 }, { 3 }, { 1, 4 }, { 1, 0, 0x20 }, { 3, 0, 0x40 } };
		int[] bkdt = new int[blocks.length * 12];
		for (int i = 0; i < blocks.length; i++) {
			for (int j = 0; j < blocks[i].length; j++)
				bkdt[i * 12 + (j < 2 ? j : 11)] = blocks[i][j];
		}
		fmp.chunk("BKDT", BKDT, bkdt);
		fmp.chunk("ANDT", "4411114441111444", 2, 4, /* end marker */ 255, 0, 0, 0, 0, 0, 0, /* animation 0 */ 1, 0, 0, 0, 0,
				0, 2);
		int[] pixels = new int[6 * 16];
		for (int i = 0; i < pixels.length; i++) {
			int image = i / 16;
			// Pixels with i % 4 below 2 are the left half of a 4-pixel line and are white. The
			// rest are the colour key.
			int colour = image == 4 ? (i % 4 < 2 ? 4 : 5) : image;
			// Depth 8 stores palette indexes. Other depths store RGB in 3 bytes.
			pixels[i] = depth == 8 ? colour : PALETTE[colour];
		}
		fmp.chunk("BGFX", depth == 8 ? "1" : "3", pixels);
		// 30 cells, row by row. The -1 at column 3 of row 0 is animation 0.
		fmp.chunk("BODY", "2", 1, 2, 3, -1, 4, 2, 3, 1, 2, 3, 3, 1, 2, 3, 1, 1, 2, 3, 1, 2, 5, 3, 1, 2, 3, 2, 1, 2, 3, 1);
		int[] layer1 = new int[30];
		layer1[6] = 4;
		fmp.chunk("LYR1", "2", layer1);
		return fmp.load();
	}
}
