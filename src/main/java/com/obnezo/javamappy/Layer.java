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
		return findInRow((y + height - 1) / mapHeader.getBlockHeight(), x, width, 20, 24);
	}

	/**
	 * Tests the top edge of a rectangle for a ceiling: a block whose bottom-left or bottom-right
	 * collision corner is set.
	 * 
	 * @return the row of the ceiling, or -1 when nothing is hit
	 */
	public int findCeiling(int x, int y, int width, int height) {
		return findInRow(y / mapHeader.getBlockHeight(), x, width, 36, 40);
	}

	/**
	 * Tests the left edge of a rectangle for a wall: a block whose top-right or bottom-right
	 * collision corner is set.
	 * 
	 * @return the column of the wall, or -1 when nothing is hit
	 */
	public int findLeftWall(int x, int y, int width, int height) {
		return findInColumn(x / mapHeader.getBlockWidth(), y, height, 24, 40);
	}

	/**
	 * Tests the right edge of a rectangle for a wall: a block whose top-left or bottom-left
	 * collision corner is set.
	 * 
	 * @return the column of the wall, or -1 when nothing is hit
	 */
	public int findRightWall(int x, int y, int width, int height) {
		return findInColumn((x + width - 1) / mapHeader.getBlockWidth(), y, height, 20, 36);
	}

	/**
	 * The row when a block of it under the pixels x .. x + width - 1 has either switch set, else -1.
	 */
	private int findInRow(int row, int x, int width, int switchA, int switchB) {
		for (int column = x / mapHeader.getBlockWidth(); column <= (x + width - 1) / mapHeader.getBlockWidth(); column++) {
			LayerState block = getBlock(column, row);
			if (block.isSwitch(switchA) || block.isSwitch(switchB))
				return row;
		}
		return -1;
	}

	/**
	 * The column when a block of it beside the pixels y .. y + height - 1 has either switch set, else -1.
	 */
	private int findInColumn(int column, int y, int height, int switchA, int switchB) {
		for (int row = y / mapHeader.getBlockHeight(); row <= (y + height - 1) / mapHeader.getBlockHeight(); row++) {
			LayerState block = getBlock(column, row);
			if (block.isSwitch(switchA) || block.isSwitch(switchB))
				return column;
		}
		return -1;
	}

}
