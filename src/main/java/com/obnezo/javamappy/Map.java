package com.obnezo.javamappy;

/**
 * <code>Map</code> is a loaded map: its header, layers and animations, and the block graphics
 * and palette read from the file, which a renderer may drop once it has made its images.
 */
public final class Map {

	private final MapHeader mapHeader;
	private final Layer[] layers;
	private final Animation[] animBlocks;
	private PixelData[] imageData;
	private int[] colours;

	public Map(MapHeader mapHeader, Layer[] layers, Animation[] animBlocks, PixelData[] imageData, int[] colours) {
		this.mapHeader = mapHeader;
		this.layers = layers;
		this.animBlocks = animBlocks;
		this.imageData = imageData;
		this.colours = colours;
	}

	public MapHeader getMapHeader() {
		return mapHeader;
	}

	public Layer[] getLayers() {
		return layers;
	}

	public Animation[] getAnimBlocks() {
		return animBlocks;
	}

	/**
	 * The block graphics (BGFX), one entry per graphic; null for FMA maps or after release.
	 */
	public PixelData[] getImageData() {
		return imageData;
	}

	public void setImageData(PixelData[] imageData) {
		this.imageData = imageData;
	}

	/**
	 * The palette (CMAP) as 0xRRGGBB ints; null when the map has none or after release.
	 */
	public int[] getColours() {
		return colours;
	}

	public void setColours(int[] colours) {
		this.colours = colours;
	}

}
