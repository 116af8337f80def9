package com.obnezo.javamappy.viewer;

import com.obnezo.javamappy.MapHeader;
import com.obnezo.javamappy.util.Preconditions;
import com.obnezo.javamappy.viewer.render.Painter;

/**
 * Holds the geometry shared by all views: window size in pixels, where the window sits on screen,
 * and the scroll position in map pixels.
 */
public abstract class BaseView {

    protected final MapHeader mapHeader;

    protected final Painter renderer;

    protected int viewWidth;

    protected int viewHeight;

    protected int viewOffsetX;

    protected int viewOffsetY;

    protected int pixelX;

    protected int pixelY;

    /**
     * Copied once from the header, so later header changes are not seen.
     */
    protected boolean pillarMode;

    /**
     * Creates a new BaseView configured with the specified parameters.
     */
    public BaseView(final MapHeader mapHeader, final Painter renderer, final int viewWidth, final int viewHeight, final int viewOffsetX,
        final int viewOffsetY) throws IllegalArgumentException {
        super();

        Preconditions.checkNotNull(mapHeader, "mapHeader");
        Preconditions.checkNotNull(renderer, "renderer");

        // The header must be assigned before the setters below, because they read it for their
        // bounds.
        this.mapHeader = mapHeader;
        this.renderer = renderer;

        setViewWidth(viewWidth);
        setViewHeight(viewHeight);
        setViewOffsetX(viewOffsetX);
        setViewOffsetY(viewOffsetY);

        this.pillarMode = mapHeader.isRisingPillarMode();
    }

    /**
     * Returns the value of {@link #viewWidth}.
     *
     * @return The value of {@link #viewWidth}.
     */
    public final int getViewWidth() {
        return this.viewWidth;
    }

    /**
     * Sets the specified value to {@link #viewWidth}.
     *
     * @param viewWidth
     *            The value to be set to {@link #viewWidth}.
     */
    public final void setViewWidth(final int viewWidth) throws IllegalArgumentException {
        // Allowed widths run from 1 to the map's pixel width, which keeps the scroll range below
        // from going negative. Changing the width later does not recheck pixelX.
        Preconditions.checkRange(viewWidth, "viewWidth", 1, this.mapHeader.getMapPixelWidth());

        this.viewWidth = viewWidth;
    }

    /**
     * Returns the value of {@link #viewHeight}.
     *
     * @return The value of {@link #viewHeight}.
     */
    public final int getViewHeight() {
        return this.viewHeight;
    }

    /**
     * Sets the specified value to {@link #viewHeight}.
     *
     * @param viewHeight
     *            The value to be set to {@link #viewHeight}.
     */
    public final void setViewHeight(final int viewHeight) throws IllegalArgumentException {
        Preconditions.checkRange(viewHeight, "viewHeight", 1, this.mapHeader.getMapPixelHeight());

        this.viewHeight = viewHeight;
    }

    /**
     * Sets the specified value to {@link #viewOffsetX}.
     *
     * @param viewOffsetX
     */
    public final void setViewOffsetX(final int viewOffsetX) throws IllegalArgumentException {
        // Only a lower bound is enforced; any non-negative offset is accepted.
        Preconditions.checkMin(viewOffsetX, "viewOffsetX", 0);

        this.viewOffsetX = viewOffsetX;
    }

    /**
     * Sets the specified value to {@link #viewOffsetY}.
     *
     * @param viewOffsetY
     */
    public final void setViewOffsetY(final int viewOffsetY) throws IllegalArgumentException {
        Preconditions.checkMin(viewOffsetY, "viewOffsetY", 0);

        this.viewOffsetY = viewOffsetY;
    }

    public final int getPixelX() {
        return this.pixelX;
    }

    /**
     * Sets the horizontal scroll position, keeping the view inside the map.
     *
     * @param pixelX
     */
    public void setPixelX(final int pixelX) {
        // The upper bound keeps the right edge inside the map. For example, a 640-pixel map with a
        // 320-pixel view allows pixelX from 0 to 320.
        Preconditions.checkRange(pixelX, "pixelX", 0, this.mapHeader.getMapPixelWidth() - this.viewWidth);

        this.pixelX = pixelX;
    }

    public final int getPixelY() {
        return this.pixelY;
    }

    /**
     * Sets the vertical scroll position, keeping the view inside the map.
     *
     * @param pixelY
     */
    public void setPixelY(final int pixelY) {
        // Same rule vertically: pixelY stays between 0 and map height minus view height.
        Preconditions.checkRange(pixelY, "pixelY", 0, this.mapHeader.getMapPixelHeight() - this.viewHeight);

        this.pixelY = pixelY;
    }

}
