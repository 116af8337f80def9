/*
 * Shared base for the Graphics-based renderers: it reads the block size from the map header once.
 * setClip saves the caller's clip so that restoreClip can put it back.
 */
package com.obnezo.javamappy.viewer.render;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.util.ParameterChecker;

import javax.microedition.lcdui.Graphics;

abstract class J2MERenderer implements Renderer {
    /**
     * Only one clip is saved, so a second setClip before restoreClip overwrites the first saved
     * clip.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    protected final int blockWidth;
    protected final int blockHeight;
    /**
     * Integer division, so an odd width of 17 gives 8.
     */
    protected final int halfBlockWidth;

    J2MERenderer(Map map) {
        ParameterChecker.checkNotNull(map, "map");

        blockWidth = map.getMapHeader().getBlockWidth();
        blockHeight = map.getMapHeader().getBlockHeight();
        halfBlockWidth = blockWidth / 2;
    }

    public void setClip(Object drawableImage, int x, int y, int width, int height) {
        final Graphics g = (Graphics) drawableImage;

        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();

        g.setClip(x, y, width, height);
    }

    public void restoreClip(Object drawableImage) {
        final Graphics g = (Graphics) drawableImage;

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
