package com.obnezo.javamappy.viewer.render;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.util.ParameterChecker;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;

/**
 * A base implementation of the {@link com.obnezo.javamappy.viewer.render.Renderer} interface.
 * <p/>
 * Renders the blocks using the standard JDK API. When <code>drawImage()</code> is called with the
 * <code>transparency</code> parameter set to <code>false</code>, the opaque version of the block image is drawn
 * instead of the transparent one.
 *
 * @see java.awt.Graphics
 * @see java.awt.Image
 * @see java.awt.image.BufferedImage
 */
abstract class JDKRenderer implements Renderer {
    private Shape oldClipShape;

    protected Image[] opaqueImages;
    protected Image[] transparentImages;

    protected final int blockWidth;
    protected final int blockHeight;
    private final int halfBlockWidth;

    /**
     * Creates a new instance of this renderer.
     *
     * @param map the map
     */
    JDKRenderer(final Map map) {
        ParameterChecker.checkNotNull(map, "map");

        blockWidth = map.getMapHeader().getBlockWidth();
        blockHeight = map.getMapHeader().getBlockHeight();
        halfBlockWidth = blockWidth / 2;
    }

    public void setClip(final Object graphics, final int x, final int y, final int width, final int height)
            throws IllegalArgumentException {
        final Graphics gfx = (Graphics) graphics;

        // The previous clip shape is saved before it is replaced. Only one level is kept, so
        // nested setClip calls lose the outer clip.
        oldClipShape = gfx.getClip();
        gfx.setClip(x, y, width, height);
    }

    public void restoreClip(final Object graphics) throws IllegalArgumentException {
        final Graphics gfx = (Graphics) graphics;

        gfx.setClip(oldClipShape);
        // The reference is cleared so the old clip shape is not held after it is restored.
        oldClipShape = null;
    }

    public final void drawImage(final Object graphics, final int imageIndex,
                                final int dstPixX, final int dstPixY,
                                final boolean transparency, final int showSide) throws IllegalArgumentException {
        final Graphics gfx = (Graphics) graphics;

        Image image = null;
        // A null transparent slot means the block has no transparent pixels, so its opaque image
        // looks the same.
        if (transparency) {
            image = transparentImages[imageIndex];
            //If no transparent image exists, get the solid object instead (this image is suitable for both)
            if (image == null) {
                image = opaqueImages[imageIndex];
            }
        } else {
            image = opaqueImages[imageIndex];
        }

        // Only 0, 1 and 2 draw anything; any other value leaves the graphics untouched.
        switch (showSide) {
            // Draw, using original image size
            case NONE:
                gfx.drawImage(image, dstPixX, dstPixY, null);
                break;
            // Draw, left-hand half only
            case DRAW_LEFT_SIDE_ONLY:
                // With a 32 pixel block, source columns 0 to 16 are drawn at destination columns
                // dstPixX to dstPixX + 16.
                gfx.drawImage(image,                        // image
                              dstPixX, dstPixY,             // dest x1, y1
                              dstPixX + halfBlockWidth, dstPixY + blockHeight, // dest x2, y2
                              0, 0,                         // source x1, y1
                              halfBlockWidth, blockHeight,  // source x2, y2
                              null);                        // observer
                break;
            // Draw, right-hand half only
            case DRAW_RIGHT_SIDE_ONLY:
                // The right half starts at halfBlockWidth and runs to blockWidth. With an odd 15
                // pixel block, the left half covers 7 columns and this half covers 8, so the two
                // halves together draw every column.
                gfx.drawImage(image,
                              // Dest x1, y1   dest x2, y2
                              dstPixX + halfBlockWidth, dstPixY,
                              dstPixX + blockWidth, dstPixY + blockHeight,
                              // Source x1, y1
                              halfBlockWidth, 0,
                              // Source x2, y2
                              blockWidth, blockHeight,
                              // Observer
                              null);
                break;
        }
    }
}
