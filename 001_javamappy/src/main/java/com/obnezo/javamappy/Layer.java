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

	/**
	 * Tests the bottom edge of a rectangle (x, y, width, height in map pixels) for a floor: a
	 * block whose top-left or top-right collision corner is set.
	 * 
	 * @return the row of the floor, or -1 when nothing is hit
	 */
	public int findFloor(int x, int y, int width, int height) {
		int row = (y + height - 1) / mapHeader.getBlockHeight();
		for (int column = x / mapHeader.getBlockWidth(); column <= (x + width - 1) / mapHeader.getBlockWidth(); column++) {
			LayerState block = getBlock(column, row);
			if (block.isSwitch(20) || block.isSwitch(24))
				return row;
		}
		return -1;
	}

	/**
	 * Tests the top edge of a rectangle for a ceiling: a block whose bottom-left or bottom-right
	 * collision corner is set.
	 * 
	 * @return the row of the ceiling, or -1 when nothing is hit
	 */
	public int findCeiling(int x, int y, int width, int height) {
		int row = y / mapHeader.getBlockHeight();
		for (int column = x / mapHeader.getBlockWidth(); column <= (x + width - 1) / mapHeader.getBlockWidth(); column++) {
			LayerState block = getBlock(column, row);
			if (block.isSwitch(36) || block.isSwitch(40))
				return row;
		}
		return -1;
	}

	/**
	 * Tests the left edge of a rectangle for a wall: a block whose top-right or bottom-right
	 * collision corner is set.
	 * 
	 * @return the column of the wall, or -1 when nothing is hit
	 */
	public int findLeftWall(int x, int y, int width, int height) {
		int column = x / mapHeader.getBlockWidth();
		for (int row = y / mapHeader.getBlockHeight(); row <= (y + height - 1) / mapHeader.getBlockHeight(); row++) {
			LayerState block = getBlock(column, row);
			if (block.isSwitch(24) || block.isSwitch(40))
				return column;
		}
		return -1;
	}

	/**
	 * Tests the right edge of a rectangle for a wall: a block whose top-left or bottom-left
	 * collision corner is set.
	 * 
	 * @return the column of the wall, or -1 when nothing is hit
	 */
	public int findRightWall(int x, int y, int width, int height) {
		int column = (x + width - 1) / mapHeader.getBlockWidth();
		for (int row = y / mapHeader.getBlockHeight(); row <= (y + height - 1) / mapHeader.getBlockHeight(); row++) {
			LayerState block = getBlock(column, row);
			if (block.isSwitch(20) || block.isSwitch(36))
				return column;
		}
		return -1;
	}

}
