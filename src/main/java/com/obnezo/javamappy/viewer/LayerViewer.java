/*
 * Draws one map layer through a Renderer, clipped to the viewport held by the Viewer base class.
 * Each map cell indexes a LayerState array, and negative cells go through an Animation to its
 * current frame. A block has four image slots, drawn from slot 0 up to slot 3, either at one spot
 * or, in pillar-riser mode, each one block height higher. In that mode a block with flag 1 chains
 * to the next array entry and stacks a pillar upward. The tallest pillar is measured at
 * construction so that drawing reaches far enough down to catch pillars rising into view.
 */
package com.obnezo.javamappy.viewer;

import com.obnezo.javamappy.Animation;
import com.obnezo.javamappy.Layer;
import com.obnezo.javamappy.LayerState;
import com.obnezo.javamappy.MapHeader;
import com.obnezo.javamappy.util.Logger;
import com.obnezo.javamappy.util.ParameterChecker;
import com.obnezo.javamappy.viewer.render.Renderer;

public class LayerViewer extends Viewer {

	private final Logger logger;
	private final Layer layer;
	private final int blockGapX;
	private final int blockGapY;
	private final int blockStaggerX;
	private final int blockStaggerY;
	/**
	 * Map height in blocks; in pillar mode, rows at or past it are drawn as block 0 instead of
	 * being read from the layer map.
	 */
	private final int mapBlockHeight;
	/**
	 * Pixel height of the tallest pillar; added to the bottom of the drawn area in pillar mode.
	 */
	private final int tallestPillar;

	public LayerViewer(Layer layer, MapHeader mapHeader, Renderer renderer, int viewWidth, int viewHeight) {
		this(layer, mapHeader, renderer, viewWidth, viewHeight, 0, 0);
	}

	public LayerViewer(Layer layer, MapHeader mapHeader, Renderer renderer, int viewWidth, int viewHeight, int viewOffsetX, int viewOffsetY) {
		super(mapHeader, renderer, viewWidth, viewHeight, viewOffsetX, viewOffsetY);
		// getClass is final, so this names the runtime class. The logger is created before
		// calculateTallestPillar, which logs through it.
		logger = Logger.createLogger(super.getClass());

		ParameterChecker.checkNotNull(layer, "layer");
		this.layer = layer;

		blockGapX = mapHeader.getBlockGapX();
		blockGapY = mapHeader.getBlockGapY();
		blockStaggerX = mapHeader.getBlockStaggerX();
		blockStaggerY = mapHeader.getBlockStaggerY();
		mapBlockHeight = mapHeader.getMapBlockHeight();
		// Runs last because it reads the layer and logger assigned above and the header set by
		// super.
		tallestPillar = calculateTallestPillar();
	}

	/**
	 * Measures in pixels the tallest stack any block entry produces. A base block counts as one
	 * block height when slot 0 or 1 is used, two when slot 2 is used and three when slot 3 is
	 * used, with the highest used slot winning. Each entry chained by flag 1 adds 4 to blocksTall,
	 * and if it uses any slot, height becomes (blocksTall + layersUsed - 1) * blockHeight.
	 * Example: with blockHeight 16, a base using slot 3 gives 48; a chained entry using only slot
	 * 1 gives (4 + 1) * 16 = 80. Entries used up by a chain are not measured again as bases, and
	 * an empty array returns 0.
	 */
	public int calculateTallestPillar() {
		int height;
		int tallestPillar = 0;
		int blockHeight = mapHeader.getBlockHeight();
		LayerState[] blocks = layer.getBlocks();
		for (int i = 0; i < blocks.length; i++) {
			LayerState block = blocks[i];
			int blocksTall = 0;
			height = 0;
			if (block.getLayer(0) != 0)
				height = blockHeight;
			if (block.getLayer(1) != 0)
				height = blockHeight;
			if (block.getLayer(2) != 0)
				height = blockHeight * 2;
			if (block.getLayer(3) != 0)
				height = blockHeight * 3;
			// The ++i in the condition both moves to the next entry and stops at the array end, so
			// a flag-1 entry that is last in the array ends the chain.
			while (blocks[i].isLayerFlag(1) && ++i < blocks.length) {
				block = blocks[i];
				int layersUsed = 0;
				if (block.getLayer(0) != 0)
					layersUsed = 1;
				if (block.getLayer(1) != 0)
					layersUsed = 2;
				if (block.getLayer(2) != 0)
					layersUsed = 3;
				if (block.getLayer(3) != 0)
					layersUsed = 4;
				blocksTall += 4;
				if (layersUsed > 0)
					height = (blocksTall + (layersUsed - 1)) * blockHeight;
			}
			if (tallestPillar < height) {
				tallestPillar = height;
			}
		}
		logger.debug("tallestPiller=[" + tallestPillar + "]");
		return tallestPillar;
	}

	public void drawBackground(Object graphics, boolean transparency) {
		// Draws only slot 0 over the whole view, unless the map is staggered.
		drawLayer(graphics, transparency, true, false, false, false, 0, 0, viewWidth, viewHeight);
	}

	/**
	 * x, y, width and height give a pixel rectangle measured from the view's top-left corner.
	 */
	public void drawBackground(Object graphics, boolean transparency, int x, int y, int width, int height) {
		drawLayer(graphics, transparency, true, false, false, false, x, y, width, height);
	}

	public void drawForeground(Object graphics, int layerIndex) {
		// Exactly one of slots 1 to 3 is drawn, slot 0 is skipped, and transparency is forced on.
		ParameterChecker.checkMinMax(layerIndex, "blockLayer", 1, 3);
		drawLayer(graphics, true, false, layerIndex == 1, layerIndex == 2, layerIndex == 3, 0, 0, viewWidth, viewHeight);
	}

	public void drawForeground(Object graphics, int layerIndex, int x, int y, int width, int height) {
		ParameterChecker.checkMinMax(layerIndex, "blockLayer", 1, 3);
		drawLayer(graphics, true, false, layerIndex == 1, layerIndex == 2, layerIndex == 3, x, y, width, height);
	}

	public void draw(Object graphics, boolean transparency) {
		// All four slots are drawn, each in the order 0 to 3 for every block.
		drawLayer(graphics, transparency, true, true, true, true, 0, 0, viewWidth, viewHeight);
	}

	public void draw(Object graphics, boolean transparency, int x, int y, int width, int height) {
		drawLayer(graphics, transparency, true, true, true, true, x, y, width, height);
	}

	public Layer getLayer() {
		return layer;
	}

	/*
	 * ======================================== Private Methods
	 */

	private void drawLayer(Object graphics, boolean transparency, boolean drawLayer0, boolean drawLayer1, boolean drawLayer2, boolean drawLayer3, int x, int y, int width, int height) {
		// The rectangle's position on the map in pixels, from the view's scroll position.
		int absoluteX = x + pixelX;
		int absoluteY = y + pixelY;
		// First map column and row touching the rectangle. Example: pixelX 100 with gap 32 gives
		// blockX 3, and rowStartX starts 4 px left of the view edge so the partly visible block is
		// drawn.
		int blockX = absoluteX / blockGapX;
		int blockY = absoluteY / blockGapY;
		// The rectangle's position on the drawing surface, from the view's offset there.
		int startX = x + viewOffsetX;
		int startY = y + viewOffsetY;
		int endX = width + startX;
		int endY = height + startY;
		int blockLayerHeight = mapHeader.getBlockHeight();
		// The clip covers the whole view, not just the rectangle, so blocks at the rectangle's
		// edges may be drawn past it but stay inside the view.
		renderer.setClip(graphics, viewOffsetX, viewOffsetY, viewWidth, viewHeight);

		int rowStartX = startX - absoluteX % blockGapX;
		int rowY = startY - absoluteY % blockGapY;
		// With stagger, each pass draws two map rows: an even row, then an odd row shifted by the
		// stagger. blockY is therefore doubled, and all slots plus transparency are forced on.
		boolean hasStagger = blockStaggerX != 0 || blockStaggerY != 0;
		if (hasStagger) {
			transparency = true;
			// Even rows start one stagger back, so the odd row, drawn at plus the stagger, begins
			// at the unshifted position.
			rowStartX -= blockStaggerX;
			rowY -= blockStaggerY;
			blockY <<= 1;
			drawLayer0 = true;
			drawLayer1 = true;
			drawLayer2 = true;
			drawLayer3 = true;
		}
		int column = blockX;
		int drawX = rowStartX;

		short[][] layerMap = layer.getLayerData();
		LayerState[] blocks = layer.getBlocks();
		Animation[] animBlocks = layer.getAnimBlocks();

		int pillarType = 0;
		int pillarLayer = 0;
		boolean blockTransparency = transparency;

		// In pillar mode each slot, and each chained block, is drawn one block height above the
		// one before; otherwise all slots overlap at the row position.
		int layerHeight = (pillarRiserMode) ? blockLayerHeight : 0;
		// Extends the rows drawn below the view by the tallest pillar, so a block whose pillar
		// reaches up into the view is still drawn.
		endY = (pillarRiserMode) ? endY += tallestPillar : endY;
		// blockY advances once per pass at the end of the loop, and once more in the stagger pass.
		for (; rowY < endY; rowY += blockGapY) {
			column = blockX;
			drawX = rowStartX;
			for (; drawX < endX; column++, drawX += blockGapX) {

				int drawY = rowY;
				int blockIndex;
				// Grab the block
				if (pillarRiserMode && blockY >= mapBlockHeight) {
					// Rows past the map bottom, reached only because of the extended endY, use
					// blocks[0], since the pre-increment below reads blocks[blockIndex].
					blockIndex = 0;
				} else {
					blockIndex = layerMap[blockY][column];
					if (blockIndex < 0) {
						// A cell holding -n reads animBlocks[n - 1]; example: -1 uses
						// animBlocks[0], and its current frame becomes the block index.
						blockIndex = animBlocks[-blockIndex - 1].getCurrentFrame();
					}
				}

				LayerState block;
				do {
					// The pre-increment makes each further pass of a pillar read the next array
					// entry. The chain continues while flag 1 is set, up to the last entry,
					// matching calculateTallestPillar.
					block = blocks[++blockIndex - 1];

					if (pillarRiserMode) {
						if (block.isLayerFlag(2)) {
							pillarType = Renderer.DRAW_LEFT_SIDE_ONLY;
						} else if (block.isLayerFlag(3)) {
							pillarType = Renderer.DRAW_RIGHT_SIDE_ONLY;
						} else {
							pillarType = Renderer.NONE;
						}

						// The base block, with no vertical offset yet, is drawn outside the pillar
						// and follows transparency. Chained blocks always skip an empty slot 0 and
						// pass the pillar type.
						if (drawY == rowY) {
							pillarLayer = Renderer.NONE/* OUTSIDE PILLAR */;
							blockTransparency = transparency;
						}
						else {
							pillarLayer = pillarType;
							blockTransparency = true;
						}
					}

					int imageIndex;
					if (drawLayer0) {
						imageIndex = block.getLayer(0);
						// When blockTransparency is false, slot 0 is drawn even if its index is 0. Slots 1
						// to 3 are drawn only when nonzero.
						if (!blockTransparency || imageIndex != 0) {
							renderer.drawImage(graphics, imageIndex, drawX, drawY, /* transparency */blockTransparency, /* pillarPart */pillarLayer);
						}
					}

					// With layerHeight 0 this leaves drawY at the row position.
					drawY = drawY - layerHeight;
					if (drawLayer1) {
						imageIndex = block.getLayer(1);
						if (imageIndex != 0) {
							renderer.drawImage(graphics, imageIndex, drawX, drawY, /* transparency */true, /* pillarPart */pillarType);
						}
					}

					drawY = drawY - layerHeight;
					if (drawLayer2) {
						imageIndex = block.getLayer(2);
						if (imageIndex != 0) {
							renderer.drawImage(graphics, imageIndex, drawX, drawY, /* transparency */true, /* pillarPart */pillarType);
						}
					}

					drawY = drawY - layerHeight;
					if (drawLayer3) {
						imageIndex = block.getLayer(3);
						if (imageIndex != 0) {
							renderer.drawImage(graphics, imageIndex, drawX, drawY, /* transparency */true, /* pillarPart */pillarType);
						}
					}
					// After four steps drawY sits four block heights above where this block began,
					// which is where a chained block starts. This is also why drawY no longer
					// equals rowY for chained blocks.
					drawY = drawY - layerHeight;

				} while (pillarRiserMode && block.isLayerFlag(1) && blockIndex < blocks.length);
			}
			// Draws the odd map row of this pass, starting at the unshifted X and one stagger
			// below rowY.
			if (hasStagger) {
				int staggerColumn = blockX;
				int staggerRowY = rowY + blockStaggerY;
				drawX = rowStartX + blockStaggerX;
				// Moving to the odd row here, plus the increment after this block, makes each pass
				// use two map rows, matching the doubling of blockY.
				for (blockY++; drawX < endX; staggerColumn++, drawX += blockGapX) {

					int staggerDrawY = staggerRowY;
					int blockIndex;
					// Grab the block
					if (pillarRiserMode && blockY >= mapBlockHeight) {
						blockIndex = 0;
					} else {
						blockIndex = layerMap[blockY][staggerColumn];
						if (blockIndex < 0) {
							blockIndex = animBlocks[-blockIndex - 1].getCurrentFrame();
						}
					}

					LayerState block;
					do {
						block = blocks[++blockIndex - 1];

						if (pillarRiserMode) {
							if (block.isLayerFlag(2)) {
								pillarType = Renderer.DRAW_LEFT_SIDE_ONLY;
							} else if (block.isLayerFlag(3)) {
								pillarType = Renderer.DRAW_RIGHT_SIDE_ONLY;
							} else {
								pillarType = Renderer.NONE;
							}

							if (staggerDrawY == staggerRowY) {
								pillarLayer = Renderer.NONE/* OUTSIDE PILLAR */;
								blockTransparency = transparency;
							}
							else {
								pillarLayer = pillarType;
								blockTransparency = true;
							}
						}

						int imageIndex;
						if (drawLayer0) {
							imageIndex = block.getLayer(0);
							if (!blockTransparency || imageIndex != 0) {
								renderer.drawImage(graphics, imageIndex, drawX, staggerDrawY, /* transparency */blockTransparency, /* pillarPart */pillarLayer);
							}
						}

						staggerDrawY = staggerDrawY - layerHeight;
						if (drawLayer1) {
							imageIndex = block.getLayer(1);
							if (imageIndex != 0) {
								renderer.drawImage(graphics, imageIndex, drawX, staggerDrawY, /* transparency */true, /* pillarPart */pillarType);
							}
						}

						staggerDrawY = staggerDrawY - layerHeight;
						if (drawLayer2) {
							imageIndex = block.getLayer(2);
							if (imageIndex != 0) {
								renderer.drawImage(graphics, imageIndex, drawX, staggerDrawY, /* transparency */true, /* pillarPart */pillarType);
							}
						}

						staggerDrawY = staggerDrawY - layerHeight;
						if (drawLayer3) {
							imageIndex = block.getLayer(3);
							if (imageIndex != 0) {
								renderer.drawImage(graphics, imageIndex, drawX, staggerDrawY, /* transparency */true, /* pillarPart */pillarType);
							}
						}
						staggerDrawY = staggerDrawY - layerHeight;

					} while (pillarRiserMode && block.isLayerFlag(1) && blockIndex < blocks.length);
				}
				rowY = staggerRowY - blockStaggerY;
			}
			blockY++;
		}
		// Undoes the setClip made before drawing.
		renderer.restoreClip(graphics);

	}

}
