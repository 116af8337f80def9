package com.obnezo.javamappy.viewer.render;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.util.ParameterChecker;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementation of a renderer for MIDP 1.0 and higher, using the {@link Image} and {@link Graphics} class.
 */
public class MIDP10RendererAlt extends J2MERenderer {
    /**
     * When noBlankTile is false, images[0] stays null and file i becomes tile i + 1.
     */
    private final Image[] images;
    private final boolean noBlankTile;

    /**
     * Creates a renderer that loads one image per tile.
     *
     * @param map                is the map of which the renderer has to draw the image.
     * @param tileSheetFileNames is the locations of the files that contain the tile images.
     * @param noBlankTile        indication that there is no blank tile; when false, tile 0 is not drawn.
     */
    public MIDP10RendererAlt(Map map, String[] tileSheetFileNames, boolean noBlankTile) throws IOException {
        super(map);
        ParameterChecker.checkNotNull(tileSheetFileNames, "tileSheetFileNames");

        this.noBlankTile = noBlankTile;

        // For example, 3 files with noBlankTile false give length 4, with the files at indexes 1
        // to 3.
        images = new Image[tileSheetFileNames.length + (noBlankTile ? 0 : 1)];
        int index = noBlankTile ? 0 : 1;
        for (int i = 0; i < tileSheetFileNames.length; i++) {
            images[index++] = Image.createImage(tileSheetFileNames[i]);
        }

        map.setColours(null);
        map.setImageData(null);
    }

    /**
     * Each tile is its own image, drawn directly at the block position with no sheet offset. tile
     * must be a valid index into images, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void drawImage(Object drawableImage, int tile, int blockX, int blockY, boolean transparency, int clipMode) {
        final Graphics g = (Graphics) drawableImage;

        // Returns before the clip is touched, so a skipped blank tile leaves the clip as it was.
        if (!noBlankTile && tile == 0) {
            return;
        }

        switch (clipMode) {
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

        g.drawImage(images[tile], blockX, blockY, Graphics.TOP | Graphics.LEFT);
    }
}
