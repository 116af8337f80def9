package com.obnezo.javamappy.viewer.render;

/**
 * Interface that may be implemented to draw the images of a map on a specific platform.
 */
public interface Renderer {
    /**
     * Indicates that the whole tile should be drawn.
     */
    int NONE = 0;
    /**
     * Indicates that only the left side of the tile should be drawn.
     */
    int DRAW_LEFT_SIDE_ONLY = 1;
    /**
     * Indicates that only the right side of the tile should be drawn.
     */
    int DRAW_RIGHT_SIDE_ONLY = 2;

    /**
     * Save the current clip of the drawable image and set a new one. The saved clip can be put back with
     * {@link #restoreClip(Object)}.
     *
     * @param drawableImage is the graphics output typically used when drawing the image.
     * @param x             is the relative x-position of the drawing area onto the image.
     * @param y             is the relative y-position of the drawing area onto the image.
     * @param width         is the width of the drawing area.
     * @param height        is the height of the drawing area.
     */
    void setClip(Object drawableImage, int x, int y, int width, int height);

    /**
     * Restore the clip of the drawable image that was saved by the last {@link #setClip(Object, int, int, int, int)} call.
     *
     * @param drawableImage is the graphics output typically used when drawing the image.
     */
    void restoreClip(Object drawableImage);

    /**
     * Pass the request to the renderer object that it should draw the requested tile on the drawableImage.
     *
     * @param drawableImage is the graphics output typically used when drawing the image.
     * @param tile          is the reference to a tile.
     * @param blockX        is the position on the x-axis where the tile should be rendered.
     * @param blockY        is the position on the y-axis where the tile should be rendered.
     * @param transparency  whether the colour key of the tile is drawn transparent; when false, the renderer may
     *                      draw the tile opaque.
     * @param showSide      indicates whether the whole tile or only its left or right side should be drawn
     *                      ({@link #NONE}, {@link #DRAW_LEFT_SIDE_ONLY} or {@link #DRAW_RIGHT_SIDE_ONLY}).
     */
    void drawImage(Object drawableImage, int tile, int blockX, int blockY, boolean transparency, int showSide);

}
