package com.obnezo.javamappy.viewer.render;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.PixelData;
import com.obnezo.javamappy.util.ParameterChecker;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementation of a renderer for MIDP 1.0 and higher, using the {@link Image} and {@link Graphics} class.
 */
public class MIDP10Renderer extends J2MERenderer {
    private final Image image;
    private final int columns;
    private final boolean noBlankTile;

    /**
     * Create a renderer that decodes the tiles read from the MAP file itself.
     *
     * @param map is the map of which the renderer has to draw the image.
     */
    public MIDP10Renderer(Map map) {
        super(map);

        final PixelData[] imageData = map.getImageData();
        noBlankTile = true;

        // Tiles are stacked in one vertical strip, one tile per blockHeight rows; for example, 10
        // tiles of 16x16 give a 16x160 image.
        image = Image.createImage(blockWidth, blockHeight * imageData.length);
        // The strip is exactly blockWidth wide, so columns is always 1 here.
        columns = image.getWidth() / blockWidth;

        int destY = 0;
        int x;
        int y;
        int pixel;
        Graphics g = image.getGraphics();
        for (int i = 0; i < imageData.length; i++) {
            int[] pixels = imageData[i].getRawPixelData();

            // Raw pixels are read row by row, blockWidth * blockHeight entries per tile. Each
            // pixel is painted as a 1x1 rectangle because MIDP 1.0 cannot build an image from an
            // RGB array. setColor ignores the high byte, so alpha is lost.
            pixel = 0;
            for (y = 0; y < blockHeight; y++) {
                for (x = 0; x < blockWidth; x++) {
                    g.setColor(pixels[pixel++]);
                    g.fillRect(x, destY, 1, 1);
                }
                // destY is not reset between tiles, so tile i fills rows i * blockHeight to (i +
                // 1) * blockHeight - 1.
                destY++;
            }
        }

        // The renderer never reads the colours or pixel data again, so the map's copies are
        // cleared.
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
    public MIDP10Renderer(Map map, String tileSheetFileName, boolean noBlankTile) throws IOException {
        super(map);
        ParameterChecker.checkNotNull(tileSheetFileName, "tileSheetFileName");

        this.image = Image.createImage(tileSheetFileName);
        columns = image.getWidth() / blockWidth;
        this.noBlankTile = noBlankTile;

        map.setColours(null);
        map.setImageData(null);
    }

    /**
     * The clip is narrowed to the block, or half of it, and the whole sheet is drawn offset so
     * that only the wanted tile shows at blockX, blockY. The clip is left changed; callers restore
     * it with restoreClip.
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

        // With 4 columns, 16-pixel blocks and tile 5, the tile is at column 1, row 1, so the sheet
        // is drawn at (blockX - 16, blockY - 16).
        final int anchorX = blockX - ((tile % columns) * blockWidth);
        final int anchorY = blockY - ((tile / columns) * blockHeight);
        g.drawImage(image, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
    }

}
