package com.obnezo.javamappy.viewer.render;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.PixelData;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * A JDK 1.2-specific implementation of the {@link com.obnezo.javamappy.viewer.render.Renderer} interface.
 * <p/>
 * The block images are held as {@link java.awt.image.BufferedImage}s, with an ARGB copy for blocks that contain
 * transparent pixels.
 */
public class JDK12Renderer extends JDKRenderer {
    /**
     * Creates a new instance of this renderer.
     * <p/>
     * If the map provided contains transparent pixels, then two internal image arrays are created, one for each
     * image transparency state (transparent or opaque). Any method calls to the <code>draw()</code> methods of this
     * renderer with the parameter <code>transparency</code> set to false will use the opaque image instead.
     *
     * @param map the map to draw
     */
    public JDK12Renderer(final Map map) throws IllegalArgumentException {
        super(map);

        final PixelData[] imageData = map.getImageData();
        opaqueImages = new Image[imageData.length];
        transparentImages = new Image[imageData.length];

        for (int i = 0; i < imageData.length; i++) {
            // RGB
            BufferedImage buffImage = new BufferedImage(blockWidth, blockHeight, BufferedImage.TYPE_INT_RGB);
            // TYPE_INT_RGB ignores the alpha byte, so pixels that are transparent in the source
            // become opaque here.
            buffImage.setRGB(0, 0, blockWidth, blockHeight, imageData[i].getRawPixelData(), 0, blockWidth);
            opaqueImages[i] = buffImage;

            // Blocks with no transparent pixels keep a null transparent slot, and drawImage falls
            // back to the opaque image.
            if (imageData[i].hasTransparentPixels()) {
                // RGBA
                buffImage = new BufferedImage(blockWidth, blockHeight, BufferedImage.TYPE_INT_ARGB);
                // This uses the same pixel data as above, but the ARGB type keeps the alpha byte.
                buffImage.setRGB(0, 0, blockWidth, blockHeight, imageData[i].getRawPixelData(), 0, blockWidth);
                transparentImages[i] = buffImage;
            }
        }
    }
}
