package com.obnezo.javamappy.loader;

import com.obnezo.javamappy.Animation;
import com.obnezo.javamappy.Layer;
import com.obnezo.javamappy.LayerState;
import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.MapHeader;
import com.obnezo.javamappy.MappyException;
import com.obnezo.javamappy.PixelData;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>MapLoader</code> reads a Mappy FMP or FMA map (map types 0 and 1) from a stream.
 * <p>
 * The flags byte of each block structure goes into its <code>LayerState</code> as follows:
 * bits 0 to 3, the collision corners top left, top right, bottom left and bottom right, are
 * the switches 20, 24, 36 and 40; bit 4, the trigger, is layer flag 0; bits 5 to 7 (unused1 to
 * unused3) are layer flags 1 to 3, which the viewers read as "continues in the block above"
 * and "left / right half only". user1 to user7 are the indexes 1 to 7.
 * <p>
 * Pixels become ARGB ints, the colour key fully transparent. 32-bit pixels are read as a spare
 * byte followed by red, green and blue.
 */
public final class MapLoader {

	// The switch of each collision corner: flags bit 0 to 3
	private static final int[] SWITCHES = { 20, 24, 36, 40 };

	// The chunk being read, the read position in it and its byte order
	private byte[] data;
	private int pos;
	private boolean lsb;

	// MPHD values
	private int mapType, mapWidth, mapHeight, blockWidth, blockHeight, depth, blockStrSize, numBlockStr, numBlockGfx;
	private int keyIndex = -1, keyRgb;
	private int gapX, gapY, staggerX, staggerY;
	private boolean pillars;

	private MapLoader() {
	}

	/**
	 * Reads a map.
	 * 
	 * @param in The stream of an FMP or FMA file
	 * @return The map, with null graphics (FMA), palette (no CMAP) or animations (no ANDT) when
	 *         the file has none
	 * @throws MappyException if the stream is no FORM/FMAP file, is cut short, or holds a map
	 *                 type other than 0 or 1
	 */
	public static Map loadMap(InputStream in) throws MappyException {
		try {
			return new MapLoader().read(new DataInputStream(in));
		} catch (EOFException e) {
			throw new MappyException("The map is cut short", e);
		} catch (IOException e) {
			throw new MappyException("The map could not be read", e);
		}
	}

	private Map read(DataInputStream in) throws IOException {
		byte[] id = new byte[4];
		in.readFully(id);
		int left = in.readInt() - 4;
		boolean form = new String(id, 0, 4).equals("FORM");
		in.readFully(id);
		if (!form || !new String(id, 0, 4).equals("FMAP"))
			throw new MappyException("Not an FMP/FMA map: no FORM/FMAP header");

		int[] colours = null;
		LayerState[] blocks = null;
		Animation[] animations = null;
		PixelData[] images = null;
		short[][][] layers = new short[8][][];
		int layerCount = 0;
		// Chunks follow until the length given after FORM is used up
		while (left > 0) {
			in.readFully(id);
			String chunk = new String(id, 0, 4);
			data = new byte[in.readInt()];
			in.readFully(data);
			left -= 8 + data.length;
			pos = 0;
			if (chunk.equals("MPHD")) {
				readHeader();
			} else if (chunk.equals("CMAP")) {
				colours = new int[data.length / 3];
				for (int i = 0; i < colours.length; i++)
					colours[i] = next(1) << 16 | next(1) << 8 | next(1);
			} else if (chunk.equals("BKDT")) {
				blocks = readBlocks();
			} else if (chunk.equals("ANDT")) {
				animations = readAnimations();
			} else if (chunk.equals("BGFX")) {
				images = readGraphics(colours);
			} else if (chunk.equals("BODY") || chunk.startsWith("LYR") && chunk.charAt(3) >= '1' && chunk.charAt(3) <= '7') {
				int layer = chunk.equals("BODY") ? 0 : chunk.charAt(3) - '0';
				layers[layer] = readLayer();
				layerCount = Math.max(layerCount, layer + 1);
			}
		}

		MapHeader header = new MapHeader(mapWidth, mapHeight, blockWidth, blockHeight, depth, keyIndex, gapX, gapY, staggerX,
				staggerY, pillars);
		Layer[] mapLayers = new Layer[layerCount];
		for (int i = 0; i < layerCount; i++) {
			if (layers[i] != null)
				mapLayers[i] = new Layer(header, layers[i], blocks, animations);
		}
		return new Map(header, mapLayers, animations, images, colours);
	}

	private void readHeader() {
		next(2); // version
		lsb = next(1) == 1;
		mapType = next(1);
		if (mapType > 1)
			throw new MappyException("Map type " + mapType + " is not handled (only 0 and 1)");
		mapWidth = next(2);
		mapHeight = next(2);
		next(4); // reserved
		blockWidth = next(2);
		blockHeight = next(2);
		depth = next(2);
		blockStrSize = next(2);
		numBlockStr = next(2);
		numBlockGfx = next(2);
		gapX = blockWidth;
		gapY = blockHeight;
		// Older headers stop after 24 bytes (no colour key) or 28 bytes (no gaps, stagger or pillars)
		if (data.length > 24) {
			keyIndex = next(1);
			keyRgb = next(1) << 16 | next(1) << 8 | next(1);
		}
		if (data.length > 28) {
			gapX = next(2);
			gapY = next(2);
			staggerX = next(2);
			staggerY = next(2);
			next(2); // click mask
			pillars = next(2) != 0;
		}
	}

	private LayerState[] readBlocks() {
		LayerState[] blocks = new LayerState[numBlockStr];
		// Map type 0 gives the images as byte offsets into BGFX
		int imageSize = mapType == 0 ? blockWidth * blockHeight * ((depth + 1) / 8) : 1;
		for (int i = 0; i < blocks.length; i++) {
			LayerState block = new LayerState();
			pos = i * blockStrSize;
			for (int layer = 0; layer < 4; layer++)
				block.setLayer(layer, next(4) / imageSize);
			block.setIndex(1, next(4));
			block.setIndex(2, next(4));
			block.setIndex(3, (short) next(2));
			block.setIndex(4, (short) next(2));
			for (int index = 5; index <= 7; index++)
				block.setIndex(index, next(1));
			int flags = next(1);
			for (int bit = 0; bit < 4; bit++) {
				block.setSwitch(SWITCHES[bit], (flags & 1 << bit) != 0);
				block.setLayerFlag(bit, (flags & 0x10 << bit) != 0);
			}
			blocks[i] = block;
		}
		return blocks;
	}

	private Animation[] readAnimations() {
		// The structures lie at the end of the chunk, animation 0 last, up to one of type -1
		int count = 0;
		while (data[data.length - 16 * (count + 1)] != -1)
			count++;
		Animation[] animations = new Animation[count];
		for (int i = 0; i < count; i++) {
			pos = data.length - 16 * (i + 1);
			Animation animation = new Animation();
			animation.setType(next(1));
			animation.setDelay(next(1));
			animation.setCount(next(1));
			next(1); // user value
			int current = framePosition(next(4));
			int start = framePosition(next(4));
			// The end position is the first entry after the frames
			int[] frames = new int[framePosition(next(4)) - start];
			for (int frame = 0; frame < frames.length; frame++) {
				pos = 4 * (start + frame);
				frames[frame] = next(4) / (mapType == 0 ? blockStrSize : 1);
			}
			animation.setFrames(frames);
			if (frames.length > 0)
				animation.setFrameIndex(current - start);
			animations[i] = animation;
		}
		return animations;
	}

	/**
	 * The entry number in the frame list: map type 0 gives a byte offset back from the end of the
	 * chunk (Mappy writes it negative), map type 1 the entry number itself.
	 */
	private int framePosition(int value) {
		return mapType == 0 ? (data.length - Math.abs(value)) / 4 : value;
	}

	private short[][] readLayer() {
		short[][] layer = new short[mapHeight][mapWidth];
		for (int row = 0; row < mapHeight; row++) {
			for (int column = 0; column < mapWidth; column++) {
				int value = (short) next(2);
				// Map type 0 gives byte offsets into BKDT, and -16 * (n + 1) for animation n
				if (mapType == 0)
					value = value < 0 ? value / 16 : value / blockStrSize;
				layer[row][column] = (short) value;
			}
		}
		return layer;
	}

	private PixelData[] readGraphics(int[] colours) {
		int size = blockWidth * blockHeight;
		PixelData[] images = new PixelData[numBlockGfx];
		for (int i = 0; i < images.length; i++) {
			int[] pixels = new int[size];
			byte[] indexes = new byte[depth == 8 ? size : 0];
			for (int p = 0; p < size; p++) {
				int rgb;
				// The bits a 15 or 16-bit pixel keeps of the colour key
				int keyMask = 0xFFFFFF;
				if (depth == 8) {
					indexes[p] = (byte) next(1);
					rgb = colours[indexes[p] & 0xFF];
				} else if (depth == 15 || depth == 16) {
					int value = next(2);
					int greenBits = depth - 10;
					rgb = expand(value >> (depth - 5), 5) << 16 | expand(value >> 5, greenBits) << 8 | expand(value, 5);
					keyMask = depth == 15 ? 0xF8F8F8 : 0xF8FCF8;
				} else {
					if (depth == 32)
						next(1);
					rgb = next(1) << 16 | next(1) << 8 | next(1);
				}
				boolean key = keyIndex >= 0
						&& (depth == 8 ? (indexes[p] & 0xFF) == keyIndex : (rgb & keyMask) == (keyRgb & keyMask));
				pixels[p] = key ? rgb : 0xFF000000 | rgb;
			}
			images[i] = new PixelData(pixels, indexes, depth == 8);
		}
		return images;
	}

	// Widens a colour part of the given bits to 8 bits
	private static int expand(int value, int bits) {
		value &= (1 << bits) - 1;
		return value << (8 - bits) | value >> (2 * bits - 8);
	}

	// The next value of the given number of bytes, in the map's byte order
	private int next(int size) {
		int value = 0;
		for (int i = 0; i < size; i++) {
			int b = data[pos++] & 0xFF;
			value = lsb ? value | b << (8 * i) : value << 8 | b;
		}
		return value;
	}

}
