package com.obnezo.javamappy;

/**
 * <code>Layer</code> is one layer of a map (BODY or LYR1..LYR7): a grid of block numbers, where a
 * negative value -(n + 1) stands for animation n, and the block structures and animations of the
 * map it belongs to.
 */
public final class Layer {

	private final MapHeader mapHeader;
	private final short[][] layerData;
	private final LayerState[] blocks;
	private final Animation[] animBlocks;

	public Layer(MapHeader mapHeader, short[][] layerData, LayerState[] blocks, Animation[] animBlocks) {
		this.mapHeader = mapHeader;
		this.layerData = layerData;
		this.blocks = blocks;
		this.animBlocks = animBlocks;
	}

	public MapHeader getMapHeader() {
		return mapHeader;
	}

	/**
	 * The layer's values indexed as [row][column].
	 */
	public short[][] getLayerData() {
		return layerData;
	}

	public LayerState[] getBlocks() {
		return blocks;
	}

	public Animation[] getAnimBlocks() {
		return animBlocks;
	}

	public boolean isAnimBlock(int column, int row) {
		return layerData[row][column] < 0;
	}

	/**
	 * The stored value: a block number, or -(n + 1) for animation n.
	 */
	public int getBlockIndex(int column, int row) {
		return layerData[row][column];
	}

	/**
	 * The block at the position; an animation gives the block of its current frame.
	 */
	public LayerState getBlock(int column, int row) {
		int blockIndex = layerData[row][column];
		if (blockIndex < 0)
			blockIndex = animBlocks[-blockIndex - 1].getCurrentFrame();
		return blocks[blockIndex];
	}

}
