package com.obnezo.javamappy;

/**
 * <code>MapHeader</code> holds the values of a map's MPHD chunk that the viewers and renderers
 * read: map and block sizes, colour depth and key, block gaps, stagger and pillar mode.
 */
public final class MapHeader {

	private final int mapBlockWidth;
	private final int mapBlockHeight;
	private final int blockWidth;
	private final int blockHeight;
	private final int colourDepth;
	private final int chromeKeyIndex;
	private final int blockGapX;
	private final int blockGapY;
	private final int blockStaggerX;
	private final int blockStaggerY;
	private final boolean risingPillarMode;

	public MapHeader(int mapBlockWidth, int mapBlockHeight, int blockWidth, int blockHeight, int colourDepth, int chromeKeyIndex,
			int blockGapX, int blockGapY, int blockStaggerX, int blockStaggerY, boolean risingPillarMode) {
		this.mapBlockWidth = mapBlockWidth;
		this.mapBlockHeight = mapBlockHeight;
		this.blockWidth = blockWidth;
		this.blockHeight = blockHeight;
		this.colourDepth = colourDepth;
		this.chromeKeyIndex = chromeKeyIndex;
		this.blockGapX = blockGapX;
		this.blockGapY = blockGapY;
		this.blockStaggerX = blockStaggerX;
		this.blockStaggerY = blockStaggerY;
		this.risingPillarMode = risingPillarMode;
	}

	public int getMapBlockWidth() {
		return mapBlockWidth;
	}

	public int getMapBlockHeight() {
		return mapBlockHeight;
	}

	public int getBlockWidth() {
		return blockWidth;
	}

	public int getBlockHeight() {
		return blockHeight;
	}

	public int getMapPixelWidth() {
		return mapBlockWidth * blockWidth;
	}

	public int getMapPixelHeight() {
		return mapBlockHeight * blockHeight;
	}

	/**
	 * The colour depth of the block graphics: 8, 15, 16, 24 or 32.
	 */
	public int getColourDepth() {
		return colourDepth;
	}

	/**
	 * The palette index of the transparent colour of 8-bit maps.
	 */
	public int getChromeKeyIndex() {
		return chromeKeyIndex;
	}

	public int getBlockGapX() {
		return blockGapX;
	}

	public int getBlockGapY() {
		return blockGapY;
	}

	public int getBlockStaggerX() {
		return blockStaggerX;
	}

	public int getBlockStaggerY() {
		return blockStaggerY;
	}

	public boolean isRisingPillarMode() {
		return risingPillarMode;
	}

}
