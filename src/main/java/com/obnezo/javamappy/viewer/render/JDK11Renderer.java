package com.obnezo.javamappy.viewer.render;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.MapHeader;
import com.obnezo.javamappy.PixelData;
import com.obnezo.javamappy.util.Logger;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 * A JDK 1.1-specific implementation of the {@link com.obnezo.javamappy.viewer.render.Renderer} interface.
 * <p/>
 * The block images are produced from {@link java.awt.image.MemoryImageSource}s, using indexed colour models for
 * 8-bit maps.
 */
public class JDK11Renderer extends JDKRenderer {
    private Logger LOG = Logger.createLogger(getClass());

    /**
     * Creates a new instance of this renderer.
     * <p/>
     * If the map provided contains transparent pixels, then two internal image arrays are created, one for each
     * image transparency state (transparent or opaque). Any method calls to the <code>draw()</code> methods of this
     * renderer with the parameter <code>transparency</code> set to false will use the opaque image instead.
     *
     * @param map the map to draw
     */
    public JDK11Renderer(final Map map) throws IllegalArgumentException {
        super(map);

        final PixelData[] imageData = map.getImageData();
        final MapHeader mapHeader = map.getMapHeader();
        final int[] colours = map.getColours();
        opaqueImages = new Image[imageData.length];
        transparentImages = new Image[imageData.length];

        // Only 8-bit maps go through a palette; every other depth uses the raw int pixels
        // directly.
        final boolean usesColourMap = mapHeader.getColourDepth() == 8;
        IndexColorModel icmSolid = null, icmTrans = null;

        // Build the solid and chroma-keyed colour models from the palette
        if (usesColourMap) {
            LOG.debug("Using IndexColourModels");
            // The solid model has no transparent index, so chroma-keyed pixels show in their
            // palette colour.
            icmSolid = new IndexColorModel(8, colours.length, toByteArray(colours), 0, false);
            // The last argument marks the chroma key index as the transparent pixel value, so
            // those pixels are not drawn.
            icmTrans = new IndexColorModel(8, colours.length, toByteArray(colours),
                                           0, false, mapHeader.getChromeKeyIndex());
        }

        // Generate the images using the correct colour model
        for (int i = 0; i < imageData.length; i++) {
            final PixelData pixelData = imageData[i];
            MemoryImageSource mis;
            if (usesColourMap) {
                mis = new MemoryImageSource(blockWidth, blockHeight, icmSolid, pixelData.getCmapPixelData(),
                                            0, blockWidth);
            } else {
                // The 24-bit colour model drops the alpha byte, so colour key pixels show in their
                // colour, as with the solid palette above.
                mis = new MemoryImageSource(blockWidth, blockHeight, new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF),
                                            pixelData.getRawPixelData(), 0, blockWidth);
            }

            // Every block gets an opaque image, even blocks that also get a transparent one.
            opaqueImages[i] = Toolkit.getDefaultToolkit().createImage(mis);

            // Blocks with no transparent pixels leave the transparent slot null, and
            // JDKRenderer.drawImage then uses the opaque image.
            if (pixelData.hasTransparentPixels()) {
                // Build the transparent image ready for drawing
                if (usesColourMap) {
                    transparentImages[i] =
                            Toolkit.getDefaultToolkit().createImage(
                                    new MemoryImageSource(blockWidth, blockHeight, icmTrans,
                                                          pixelData.getCmapPixelData(), 0,
                                                          blockWidth));
                } else {
                    // The copy gives the transparent image its own pixel buffer, separate from the
                    // array the opaque source was built on.
                    final int[] intImageData = new int[pixelData.getRawPixelData().length];
                    System.arraycopy(pixelData.getRawPixelData(), 0, intImageData, 0, intImageData.length);
                    transparentImages[i] =
                            Toolkit.getDefaultToolkit().createImage(
                                    new MemoryImageSource(blockWidth, blockHeight, intImageData,
                                                          0, blockWidth));
                }
            }
        }
    }

    /**
     * Converts the specified colours as int values to an array of bytes.
     * <p/>
     * The array of bytes includes the colour components in the following order:
     * <p/>
     * <ul>
     * <li>red</li>
     * <li>green</li>
     * <li>blue</li>
     * </ul>
     *
     * @param colours the colours to use
     * @return the byte array conversion of the int colours
     */
    private static byte[] toByteArray(final int[] colours) {
        // Three bytes per colour, red then green then blue, packed back to back as IndexColorModel
        // expects.
        final byte[] bytColours = new byte[colours.length * 3];
        for (int i = 0, index = 0; i < colours.length; i++) {
            // The top byte of each int is dropped. For 0x12AB34 the bytes written are 0x12, 0xAB
            // and 0x34.
            bytColours[index++] = (byte) ((colours[i] >> 16) & 0xFF);
            bytColours[index++] = (byte) ((colours[i] >> 8) & 0xFF);
            bytColours[index++] = (byte) ((colours[i] >> 0) & 0xFF);
        }
        return (bytColours);
    }
}
