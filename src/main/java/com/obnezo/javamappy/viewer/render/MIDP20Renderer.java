package com.obnezo.javamappy.viewer.render;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.PixelData;
import com.obnezo.javamappy.util.ParameterChecker;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementation of a renderer for MIDP 2.0 and higher, using the {@link Image} and {@link Graphics} class.
 */
public class MIDP20Renderer extends J2MERenderer {
    private final Image image;
    private final int columns;
    private final boolean noBlankTile;

    /**
     * Create a renderer that decodes the tiles read from the MAP file itself.
     *
     * @param map is the map of which the renderer has to draw the image.
     */
    public MIDP20Renderer(Map map) {
        super(map);

        final PixelData[] imageData = map.getImageData();
        // Pixels per tile; for example, 16 x 16 = 256.
        final int tileSize = blockWidth * blockHeight;

        final int[] pixels = new int[tileSize * imageData.length];
        int offset = 0;
        for (int i = 0; i < imageData.length; i++) {
            // Each tile's raw data must hold at least tileSize ints, or arraycopy throws. Tiles
            // are copied end to end, so tile i starts at row i * blockHeight of the strip.
            System.arraycopy(imageData[i].getRawPixelData(), 0, pixels, offset, tileSize);
            offset += tileSize;
        }

        // Passing true keeps per-pixel alpha, so transparent pixels stay transparent when the tile
        // is drawn.
        image = Image.createRGBImage(pixels, blockWidth, blockHeight * imageData.length, true);
        noBlankTile = true;
        // The strip is blockWidth wide, so columns is always 1 here.
        columns = image.getWidth() / blockWidth;

        map.setColours(null);
        map.setImageData(null);
    }

    /**
     * Creates a renderer that uses the tile-sheet image to lookup the string tile positions.
     *
     * @param map               is the map of which the renderer has to draw the image.
     * @param tileSheetFileName is the location of the file that contains the images in one big strip.
     * @param noBlankTile       indication that the tile sheet has no blank tile; when false, tile 0 is not drawn
     *                          and the other tiles are looked up one position earlier.
     */
    public MIDP20Renderer(Map map, String tileSheetFileName, boolean noBlankTile) throws IOException {
        super(map);
        ParameterChecker.checkNotNull(tileSheetFileName, "tileSheetFileName");

        image = Image.createImage(tileSheetFileName);
        columns = image.getWidth() / blockWidth;
        this.noBlankTile = noBlankTile;

        map.setColours(null);
        map.setImageData(null);
    }

    /**
     * Narrows the clip to the block, or half of it, and draws the sheet offset so only the wanted
     * tile shows. The clip stays changed until restoreClip.
     */
    public final void drawImage(Object drawableImage, int tile, int blockX, int blockY, boolean transparency, int showSide) {
        final Graphics g = (Graphics) drawableImage;

        if (!noBlankTile) {
            if (tile == 0) {
                return;
            }
            // With a blank tile, map tile 1 is sheet position 0.
            tile--;
        }

        // Any other showSide value keeps the current clip unchanged.
        switch (showSide) {
            case NONE:
                g.setClip(blockX, blockY, blockWidth, blockHeight);
                break;
            case DRAW_LEFT_SIDE_ONLY:
                g.setClip(blockX, blockY, halfBlockWidth, blockHeight);
                break;
            case DRAW_RIGHT_SIDE_ONLY:
                g.setClip(blockX + halfBlockWidth, blockY, halfBlockWidth, blockHeight);
                break;
        }

        // With 4 columns, 16-pixel blocks and tile 6, the tile is at column 2, row 1, so the sheet
        // is drawn at (blockX - 32, blockY - 16).
        final int anchorX = blockX - ((tile % columns) * blockWidth);
        final int anchorY = blockY - ((tile / columns) * blockHeight);
        g.drawImage(image, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
    }

}
