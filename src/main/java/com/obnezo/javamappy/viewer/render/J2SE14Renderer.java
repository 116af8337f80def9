package com.obnezo.javamappy.viewer.render;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.PixelData;
import com.obnezo.javamappy.util.ParameterChecker;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * A J2SE 1.4-specific implementaion of the {@link com.obnezo.javamappy.viewer.render.Renderer} interface.
 * <p/>
 * The block images are created as images compatible with the default screen device.
 */
public class J2SE14Renderer extends JDKRenderer {
    /**
     * Creates a new instance of this renderer.
     * <p/>
     * If the map provided contains transparent pixels, then two internal image arrays are created, one for each
     * image transparency state (transparent or opaque). Any method calls to the <code>draw()</code> methods of this
     * renderer with the parameter <code>transparency</code> set to false will use the opaque image instead.
     *
     * @param map the map to draw
     */
    public J2SE14Renderer(final Map map) throws IllegalArgumentException {
        // Slots are indexed like the map's image data, so block index i maps to slot i in both
        // arrays.
        super(map);

        final PixelData[] imageData = map.getImageData();
        opaqueImages = new Image[imageData.length];
        transparentImages = new Image[imageData.length];

        final GraphicsEnvironment gfxEnviro = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice gfxDevice = gfxEnviro.getDefaultScreenDevice();
        final GraphicsConfiguration gfxConfig = gfxDevice.getDefaultConfiguration();

        for (int i = 0; i < imageData.length; i++) {
            final PixelData pixelData = imageData[i];
            final BufferedImage image = new BufferedImage(blockWidth, blockHeight, BufferedImage.TYPE_INT_ARGB);
            // Each block's raw int pixels are read row by row, with a scan line length equal to
            // the block width.
            image.setRGB(0, 0, blockWidth, blockHeight, imageData[i].getRawPixelData(), 0, blockWidth);

            // Create the compatible opaque image to be drawn
            opaqueImages[i] = gfxConfig.createCompatibleImage(blockWidth, blockHeight);
            // The compatible image is created without a transparency argument, so it is opaque,
            // and transparent source pixels do not carry over into it.
            Graphics gfx = opaqueImages[i].getGraphics();
            gfx.drawImage(image, 0, 0, null);
            gfx.dispose();

            // Create the compatible transparency-enabled image to be drawn
            if (pixelData.hasTransparentPixels()) {
                // BITMASK keeps each pixel either fully opaque or fully transparent. Blocks
                // without transparent pixels leave this slot null, and drawImage then falls back
                // to the opaque image.
                transparentImages[i] = gfxConfig.createCompatibleImage(blockWidth, blockHeight,
                                                                       Transparency.BITMASK);
                gfx = transparentImages[i].getGraphics();
                gfx.drawImage(image, 0, 0, null);
                gfx.dispose();
            }

            // Clean up the source image
            image.flush();
        }
    }

    /**
     * Creates a new instance of this renderer which loads a map image tilesheet from the specified image stream.
     *
     * @param map            the map to draw
     * @param tileSheet      the tile sheet image from which to create the map image array
     * @param block0included set to <code>true</code> if a blank block 0 is included in the tile sheet, otherwise
     *                       <code>false</code>. If this is set to <code>false</code>, then slot 0 is left empty
     * @throws IOException              if the image stream could not be loaded
     * @throws IllegalArgumentException if <code>tileSheet</code> is <code>null</code>
     */
    public J2SE14Renderer(final Map map, final InputStream tileSheet, final boolean block0included)
            throws IOException, IllegalArgumentException {
        super(map);

        ParameterChecker.checkNotNull(tileSheet, "tileSheet");

        // Load the tile sheet from which we can extract the individual tiles
        final BufferedImage imageMap = ImageIO.read(tileSheet);
        if (imageMap == null) {
            throw new IOException("The tile sheet is in no format an image reader recognises");
        }
        // Integer division ignores any partial tile at the right or bottom edge. A 100x64 sheet
        // with 32 pixel blocks gives 3 by 2 tiles, or 7 slots when block 0 is not in the sheet.
        final int noOfTilesInRow = imageMap.getWidth() / blockWidth;
        final int noOfTilesInCol = imageMap.getHeight() / blockHeight;
        final int noOfTiles = noOfTilesInRow * noOfTilesInCol + (block0included ? 0 : 1);
        // Both fields share one array, so drawing with or without transparency uses the same ARGB
        // tile.
        opaqueImages = transparentImages = new Image[noOfTiles];

        // Starting at 1 leaves slot 0 null, so tile numbers in the sheet line up with block
        // indexes that count a blank block 0.
        int i = (block0included ? 0 : 1);
        for (int y = 0; y < noOfTilesInCol; y++) {
            for (int x = 0; x < noOfTilesInRow; x++) {
                final BufferedImage buffImage =
                        new BufferedImage(blockWidth, blockHeight, BufferedImage.TYPE_INT_ARGB);

                // Draw only the pixels from our current tile
                Graphics gfx = buffImage.getGraphics();
                // The sheet is drawn shifted so that the current tile lands at the origin. The
                // buffer's own bounds cut off everything else.
                gfx.drawImage(imageMap, -(x * blockWidth), -(y * blockHeight), null);
                gfx.dispose();
                // Tiles are taken row by row, left to right, so the sheet's reading order sets the
                // block numbering.
                transparentImages[i++] = buffImage;
            }
        }
    }
}
