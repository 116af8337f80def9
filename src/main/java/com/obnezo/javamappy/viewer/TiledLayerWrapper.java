/*
 * Builds a MIDP TiledLayer from one image slot of a map layer, with one cell per map cell and
 * tiles cut from tileSheetImage. Each layer animation becomes a TiledLayer animated tile.
 * animateLayer steps each animation and points its animated tile at the new frame's tile.
 * oneBasedTiles adds 1 to every tile index taken from a block slot, because TiledLayer treats tile
 * 0 as empty and numbers static tiles from 1.
 */
package com.obnezo.javamappy.viewer;

import com.obnezo.javamappy.Animation;
import com.obnezo.javamappy.Layer;
import com.obnezo.javamappy.MapHeader;
import com.obnezo.javamappy.util.ParameterChecker;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class TiledLayerWrapper {
	private final Layer layer;
	private final TiledLayer tiledLayer;
	private final int[] animatedTileIndices;
	/**
	 * The LayerState image slot that supplies each cell's tile.
	 */
	private final int layerIndex;
	private boolean oneBasedTiles;

	public TiledLayerWrapper(Layer layer, int layerIndex, Image tileSheetImage, boolean oneBasedTiles) {
		ParameterChecker.checkNotNull(layer, "layer");
		ParameterChecker.checkNotNull(tileSheetImage, "tileSheetImage");

		this.layer = layer;
		this.oneBasedTiles = oneBasedTiles;
		this.layerIndex = layerIndex;
		MapHeader mapHeader = layer.getMapHeader();
		int mapBlockWidth = mapHeader.getMapBlockWidth();
		int mapBlockHeight = mapHeader.getMapBlockHeight();
		int blockWidth = mapHeader.getBlockWidth();
		int blockHeight = mapHeader.getBlockHeight();
		// The grid is the map size in blocks, and each tile is one block in pixels; TiledLayer
		// requires the image size to be a whole multiple of the tile size.
		tiledLayer = new TiledLayer(mapBlockWidth, mapBlockHeight, tileSheetImage, blockWidth, blockHeight);

		Animation[] animBlocks = layer.getAnimBlocks();
		if (animBlocks == null) {
			animBlocks = new Animation[0];
		}
		animatedTileIndices = new int[animBlocks.length];
		for (int i = 0; i < animBlocks.length; i++) {
			// createAnimatedTile returns -1, -2 and so on in creation order, so entry i holds -(i
			// + 1).
			animatedTileIndices[i] = tiledLayer.createAnimatedTile(frameTile(animBlocks[i]));
		}
		short[][] layerData = layer.getLayerData();
		for (int row = 0; row < layerData.length; row++) {
			for (int column = 0; column < layerData[row].length; column++) {
				int tileIndex;
				if (layer.isAnimBlock(column, row)) {
					int blockIndex = layer.getBlockIndex(column, row);
					// A cell holding -n uses the animated tile for animation n - 1; example: -1
					// uses animatedTileIndices[0].
					tileIndex = animatedTileIndices[-blockIndex - 1];
				} else {
					// Example: slot value 5 gives tile 6 when oneBasedTiles is set; slot value 0
					// then gives tile 1 rather than the empty tile.
					tileIndex = layer.getBlock(column, row).getLayer(layerIndex) + ((oneBasedTiles) ? 1 : 0);
				}
				tiledLayer.setCell(column, row, tileIndex);
			}
		}
	}

	public Layer getLayer() {
		return layer;
	}

	public TiledLayer getTiledLayer() {
		return tiledLayer;
	}

	public void animateLayer() {
		Animation[] animBlocks;
		// animatedTileIndices was sized from this array at construction, so entries match only
		// while the layer returns the same animations.
		if ( (animBlocks = layer.getAnimBlocks()) == null)
			return;
		for (int i = 0; i < animBlocks.length; i++) {
			animBlocks[i].advance();
			tiledLayer.setAnimatedTile(animatedTileIndices[i], frameTile(animBlocks[i]));
		}
	}

	/**
	 * The tile of an animation's current frame: a frame is a block, and its image slot gives the
	 * tile.
	 */
	private int frameTile(Animation animation) {
		// Uses the same +1 as static cells, so animated and static cells share one tile numbering.
		return layer.getBlocks()[animation.getCurrentFrame()].getLayer(layerIndex) + ((oneBasedTiles) ? 1 : 0);
	}

}
