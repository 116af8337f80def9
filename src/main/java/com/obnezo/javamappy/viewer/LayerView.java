package com.obnezo.javamappy.viewer;

import com.obnezo.javamappy.Animation;
import com.obnezo.javamappy.Layer;
import com.obnezo.javamappy.LayerState;
import com.obnezo.javamappy.MapHeader;
import com.obnezo.javamappy.util.Logger;
import com.obnezo.javamappy.util.Preconditions;
import com.obnezo.javamappy.viewer.render.Painter;

/**
 * View drawing the tiles of a single map layer.
 */
public final class LayerView extends BaseView {

    /**
     * getClass returns the runtime class, so the logger is named "LayerView".
     */
    private final Logger logger = Logger.createLogger(super.getClass());

    private final Layer layer;

    private final int tileWidth;

    private final int tileHeight;

    /**
     * A non-zero shift switches rendering to two data rows per screen row, with the second row
     * offset by the shift.
     */
    private final int shiftX;

    private final int shiftY;

    /**
     * The extra pixels to draw past the bottom of the view in pillar mode, fixed at construction.
     */
    private final int tallestPillar;

    private final int rowCount;

    /**
     * Creates a view of the specified layer of the map.
     *
     * @param layer
     * @param mapHeader
     * @param renderer
     * @param viewWidth
     * @param viewHeight
     * @param viewOffsetX
     * @param viewOffsetY
     */
    public LayerView(final Layer layer, final MapHeader mapHeader, final Painter renderer, final int viewWidth, final int viewHeight,
            final int viewOffsetX, final int viewOffsetY) {
        super(mapHeader, renderer, viewWidth, viewHeight, viewOffsetX, viewOffsetY);

        Preconditions.checkNotNull(layer, "layer");

        this.layer = layer;

        // Header values are cached once and do not follow later header changes.
        this.tileWidth = mapHeader.getBlockGapX();
        this.tileHeight = mapHeader.getBlockGapY();
        this.shiftX = mapHeader.getBlockStaggerX();
        this.shiftY = mapHeader.getBlockStaggerY();
        this.rowCount = mapHeader.getMapBlockHeight();
        // Must run last, because it reads this.layer and the block step from the header.
        this.tallestPillar = computeTallestPillar();
    }

    /**
     * Draws the base tiles of the layer.
     *
     * @param graphicsCtx
     * @param skipBlank
     *            whether blank base tiles are skipped
     */
    public final void draw(final Object graphicsCtx, final boolean skipBlank) {
        // Draws only layer 0 of each block. When skipBlank is true, blocks whose layer 0 is 0 are
        // skipped.
        renderTiles(graphicsCtx, skipBlank, true, false, false, false, 0, 0, this.viewWidth, this.viewHeight);
    }

    /**
     * Draws the tiles of a particular block layer.
     *
     * @param gc
     * @param blockLayer
     *            (1..3)
     */
    public final void drawBlockLayer(final Object gc, final int blockLayer) throws IllegalArgumentException {
        Preconditions.checkRange(blockLayer, "blockLayer", 1, 3);

        // Layer 0 is never drawn here, and blank base tiles are always skipped.
        renderTiles(gc, true, false, blockLayer == 1, blockLayer == 2, blockLayer == 3, 0, 0, this.viewWidth, this.viewHeight);
    }

    public final Layer getLayer() {
        return this.layer;
    }

    /**
     * Draws the selected block layers of the visible tiles, clipped to the
     * view area.
     *
     * @param graphicsCtx
     * @param skipBlank
     * @param draw0
     * @param draw1
     * @param draw2
     * @param draw3
     * @param startX
     * @param startY
     * @param sizeX
     * @param sizeY
     */
    private void renderTiles(final Object graphicsCtx, boolean skipBlank, boolean draw0, boolean draw1, boolean draw2,
            boolean draw3, final int startX, final int startY, final int sizeX, final int sizeY) {

        // Map-pixel position of the top-left corner of the area to draw.
        final int mapX = startX + this.pixelX;
        final int mapY = startY + this.pixelY;

        // For example, pixelX 70 with 32-pixel tiles starts at column 2, with 6 pixels of that
        // column scrolled off the left edge.
        final int tileStartX = mapX / this.tileWidth;
        final int tileStartY = mapY / this.tileHeight;
        final int drawStartX = startX + this.viewOffsetX;
        final int drawStartY = startY + this.viewOffsetY;

        final int drawableX = sizeX + drawStartX;
        int drawableY = sizeY + drawStartY;

        final int blockHeight = this.mapHeader.getBlockHeight();

        // The clip is the whole view rectangle, so partial tiles at the edges are cut off. It is
        // popped once at the end.
        this.renderer.pushClip(graphicsCtx, this.viewOffsetX, this.viewOffsetY, this.viewWidth, this.viewHeight);

        /**
         * X & Y position to start drawing at (offset by the partial tiles at
         * the top of the screen, and partial tiles on the left)
         */
        int thisY = drawStartY - mapY % this.tileHeight;
        // Continuing that example, drawing starts 6 pixels left of viewOffsetX.
        int thisX = drawStartX - mapX % this.tileWidth;
        int column = tileStartX;
        int row = tileStartY;

        /**
         * If we've got some shift, start drawing further left and up by the
         * shift, draw all block layers and skip blank base tiles.
         */
        boolean doShiftDraw = true;

        if (this.shiftX == 0 && this.shiftY == 0) {
            doShiftDraw = false;
        }

        // Shift mode ignores the caller's layer selection and draws everything. row is doubled
        // because each pass below consumes two data rows, so screen row 3 reads data row 6.
        if (doShiftDraw) {
            skipBlank = true;
            draw0 = draw1 = draw2 = draw3 = true;
            thisX -= this.shiftX;
            thisY -= this.shiftY;
            row *= 2;
        }

        // Indexed as [row][column].
        short[][] layerData = this.layer.getLayerData();

        int blockIndex = 0;
        int baseFlags = 0;
        int flags = 0;
        boolean skipBlankTile = skipBlank;
        final LayerState[] blocks = this.layer.getBlocks();
        final Animation[] anims = this.layer.getAnimBlocks();
        // Vertical step between the stacked layers of a block in pillar mode. It is 0 otherwise, so
        // all four layers draw at the same y.
        int layerStep = this.pillarMode ? blockHeight : 0;

        /**
         * Calculate the coordinate at which we can stop if we're in pillar mode
         */
        if (this.pillarMode) {
            // Lets blocks whose base lies below the view still draw the parts of their pillar that
            // reach up into it.
            drawableY += this.tallestPillar;
        }

        int thisTileX = 0;
        while (thisY < drawableY) {
            thisTileX = thisX;
            column = tileStartX;

            while (thisTileX < drawableX) {
                // In pillar mode, rows past the map's last row draw block 0 instead of reading
                // data.
                if (this.pillarMode && row >= this.rowCount) {
                    blockIndex = 0;
                } else {
                    blockIndex = layerData[row][column];
                    // negative entries refer to animations
                    if (blockIndex < 0) {
                        // An entry of -n selects anims[n - 1], so -1 means anims[0]. Its current
                        // frame is the block index.
                        blockIndex = anims[-blockIndex - 1].getCurrentFrame();
                    }
                }

                // draw the block and, in pillar mode, the blocks stacked on it
                int thisY2 = thisY;

                boolean more = false;
                // Decremented so the pre-increment below reads the tile's own block first. Each
                // further pass then moves to the next block in the array.
                blockIndex--;
                do {
                    LayerState block = blocks[++blockIndex];

                    if (this.pillarMode) {
                        // Layer flag 2 gives flags 1 and layer flag 3 gives flags 2. These are
                        // passed through to the painter unchanged.
                        if (block.isLayerFlag(2)) {
                            flags = 1;
                        } else if (block.isLayerFlag(3)) {
                            flags = 2;
                        } else {
                            flags = 0;
                        }

                        // Only the bottom block of a pillar uses flags 0 and the caller's skipBlank
                        // setting. Blocks stacked above it take the block flags and always skip
                        // blank base tiles.
                        if (thisY2 == thisY) {
                            baseFlags = 0;
                            skipBlankTile = skipBlank;
                        } else {
                            baseFlags = flags;
                            skipBlankTile = true;
                        }
                    }

                    int tile;

                    if (draw0) {
                        tile = block.getLayer(0);

                        if (!skipBlankTile || tile != 0) {
                            this.renderer.drawTile(graphicsCtx, tile, thisTileX, thisY2, baseFlags);
                        }
                    }

                    // Each layer draws layerStep pixels above the previous one, so one block spans four
                    // steps. This matches layerSteps += 4 in computeTallestPillar.
                    thisY2 -= layerStep;

                    if (draw1 && (tile = block.getLayer(1)) != 0) {
                        this.renderer.drawTile(graphicsCtx, tile, thisTileX, thisY2, flags);
                    }

                    thisY2 -= layerStep;

                    if (draw2 && (tile = block.getLayer(2)) != 0) {
                        this.renderer.drawTile(graphicsCtx, tile, thisTileX, thisY2, flags);
                    }

                    thisY2 -= layerStep;

                    if (draw3 && (tile = block.getLayer(3)) != 0) {
                        this.renderer.drawTile(graphicsCtx, tile, thisTileX, thisY2, flags);
                    }

                    thisY2 -= layerStep;

                    // Layer flag 1 links a block to the next array entry, which is drawn above it.
                    // Outside pillar mode only one block is drawn.
                    more = this.pillarMode && block.isLayerFlag(1);
                } while (more);

                column++;
                thisTileX += this.tileWidth;
            }

            /**
             * If there is a shift, draw an extra row offset by the shift
             * across and down.
             */
            if (doShiftDraw) {
                // The main row was drawn shiftX left and shiftY up, so this row lands back at the
                // unshifted position, one shift across and down from it.
                int thisTileX2 = thisX;
                int column2 = tileStartX;
                thisTileX2 += this.shiftX;
                row++;
                thisY += this.shiftY;
                while (thisTileX2 < drawableX) {
                    if (this.pillarMode && row >= this.rowCount) {
                        blockIndex = 0;
                    } else {
                        blockIndex = layerData[row][column2];
                        if (blockIndex < 0) {
                            blockIndex = anims[-blockIndex - 1].getCurrentFrame();
                        }
                    }

                    int thisY2 = thisY;
                    boolean more = false;
                    blockIndex--;

                    do {
                        LayerState block2 = blocks[++blockIndex];

                        if (this.pillarMode) {
                            if (block2.isLayerFlag(2)) {
                                flags = 1;
                            } else if (block2.isLayerFlag(3)) {
                                flags = 2;
                            } else {
                                flags = 0;
                            }

                            if (thisY2 == thisY) {
                                baseFlags = 0;
                                skipBlankTile = skipBlank;
                            } else {
                                baseFlags = flags;
                                skipBlankTile = true;
                            }
                        }

                        int tile;
                        if (draw0) {
                            tile = block2.getLayer(0);

                            if (!skipBlankTile || tile != 0) {
                                 this.renderer.drawTile(graphicsCtx, tile, thisTileX2, thisY2, baseFlags);
                            }
                        }

                        thisY2 -= layerStep;
                        if (draw1 && (tile = block2.getLayer(1)) != 0) {
                            this.renderer.drawTile(graphicsCtx, tile, thisTileX2, thisY2, flags);
                        }

                        thisY2 -= layerStep;
                        if (draw2 && (tile = block2.getLayer(2)) != 0) {
                            this.renderer.drawTile(graphicsCtx, tile, thisTileX2, thisY2, flags);
                        }

                        thisY2 -= layerStep;
                        if (draw3 && (tile = block2.getLayer(3)) != 0) {
                            this.renderer.drawTile(graphicsCtx, tile, thisTileX2, thisY2, flags);
                        }

                        thisY2 -= layerStep;

                        more = this.pillarMode && block2.isLayerFlag(1);
                    } while (more);

                    column2++;
                    thisTileX2 += this.tileWidth;
                }

                // Restores thisY so the row advance below is measured from the main row.
                thisY -= this.shiftY;
            }

            // Together with the increment above, shift mode advances two data rows per screen row.
            row++;
            thisY += this.tileHeight;
        }

        this.renderer.popClip(graphicsCtx);
    }

    /**
     * We need to find the tallest pillar so we work out how much further down
     * we might need to render tiles up the screen from (effectively forcing the
     * view to scroll down to show pillar ends otherwise hidden).
     */
    private int computeTallestPillar() {
        int tallestPillar = 0;
        int pillarHeight = 0;
        int layerSteps = 0;

        final int blockHeight = this.mapHeader.getBlockHeight();

        final LayerState[] blocks = this.layer.getBlocks();

        for (int i = 0; i < blocks.length; i++) {
            final LayerState block = blocks[i];
            pillarHeight = 0;
            layerSteps = 0;
            boolean pillarOver = false;

            // find the top block of the pillar
            if (block.getLayer(0) != 0) {
                pillarHeight = blockHeight * 1;
            }
            if (block.getLayer(1) != 0) {
                pillarHeight = blockHeight * 1;
            }
            if (block.getLayer(2) != 0) {
                pillarHeight = blockHeight * 2;
            }
            if (block.getLayer(3) != 0) {
                pillarHeight = blockHeight * 3;
            }

            boolean goNext = false;
            do {
                goNext = false;

                if (!pillarOver) {
                    // while the block links to the next one, check the next tile
                    if (!blocks[i].isLayerFlag(1)) {
                        pillarOver = true;
                    } else {
                        // This increment also advances the outer loop, so linked blocks are
                        // counted as part of this pillar and are never measured as pillar starts
                        // themselves.
                        if (++i >= blocks.length) {
                            pillarOver = true;
                        } else {
                            // next tile
                            final LayerState nextBlock = blocks[i];

                            // if the tile has anything, the pillar reaches up
                            // to it
                            int nextHeight = 0;
                            if (nextBlock.getLayer(0) != 0) {
                                nextHeight = 1;
                            }
                            if (nextBlock.getLayer(1) != 0) {
                                nextHeight = 2;
                            }
                            if (nextBlock.getLayer(2) != 0) {
                                nextHeight = 3;
                            }
                            if (nextBlock.getLayer(3) != 0) {
                                nextHeight = 4;
                            }

                            // Each linked block sits four layer steps above the one below it,
                            // matching the stacking in renderTiles.
                            layerSteps += 4;

                            if (nextHeight > 0) {
                                // For example, with a step of 16, the first linked block with its
                                // top at layer 2 gives (4 + 3 - 1) * 16 = 96. An empty linked
                                // block keeps the previous height, but layerSteps still grows.
                                pillarHeight = (layerSteps + nextHeight - 1) * blockHeight;
                            }
                            goNext = true;
                        }
                    }
                }
            } while (goNext);

            if (tallestPillar < pillarHeight) {
                tallestPillar = pillarHeight;
            }
        }

        // The message string is built even when logging is off.
        logger.debug("tallestPiller=[" + tallestPillar + "]");

        return tallestPillar;
    }

}
