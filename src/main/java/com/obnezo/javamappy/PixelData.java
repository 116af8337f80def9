package com.obnezo.javamappy;

import com.obnezo.javamappy.util.Preconditions;

/**
 * <code>PixelData</code> represents pixel data. The pixels can either
 * represent RAW Rgb values or palette/colour map (CMAP) indexes
 * 
 * 
 */
public final class PixelData {

	/**
	 * Creates a new <code>PixelData</code> with the specified RGB pixel data
	 * 
	 * @param rawPixelData
	 *                The raw pixel data to use
	 * @param indexed
	 *                Not used
	 */
	public PixelData(int[] rawPixelData, boolean indexed) {

		// An empty colour map is passed so the null check in the other constructor accepts
		// RGB-only data.
		this(rawPixelData, new byte[0], indexed);
	}

	/**
	 * Creates a new <code>PixelData</code> with the specified CMAP pixel
	 * data
	 * 
	 * @param rawPixelData
	 *                The raw pixel data to use
	 * @param cmapPixelData
	 *                The colour map mapping of pixel data
	 * @param indexed
	 *                Not used
	 */
	public PixelData(int[] rawPixelData, byte[] cmapPixelData, boolean indexed) {

		// Check for null pixel data
		Preconditions.checkNotNull(rawPixelData, "rawPixelData");
		// Both arrays must be non-null. An empty cmap array passes the check.
		Preconditions.checkNotNull(cmapPixelData, "cmapPixelData");
		this.rawPixelData = rawPixelData;
		this.cmapPixelData = cmapPixelData;
		// A pixel whose alpha is below 0xFF is (partly) transparent, as the loader makes the
		// colour key.
		for (int i = 0; i < rawPixelData.length && !transparentPixels; i++)
			transparentPixels = (rawPixelData[i] >>> 24) != 0xFF;
	}

	/**
	 * @return the pixels as ARGB ints
	 */
	public int[] getRawPixelData() {
		return rawPixelData;
	}

	/**
	 * @return the palette indexes of an 8-bit image; empty for other depths
	 */
	public byte[] getCmapPixelData() {
		return cmapPixelData;
	}

	public boolean hasTransparentPixels() {
		return transparentPixels;
	}

	private final int[] rawPixelData;

	private final byte[] cmapPixelData;

	private boolean transparentPixels;

}
