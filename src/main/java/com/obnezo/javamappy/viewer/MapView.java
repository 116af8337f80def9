package com.obnezo.javamappy.viewer;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.viewer.render.Painter;

public final class MapView extends BaseView {

    private LayerView[] layerViews;
    private final Map map;

    public MapView(final Map map, final Painter renderer, final int viewWidth, final int viewHeight, final int viewOffsetX,
        final int viewOffsetY) {
        super(map.getMapHeader(), renderer, viewWidth, viewHeight, viewOffsetX, viewOffsetY);

        // Slots past the map's layer count stay null, and the setters below skip them. A map with
        // more than eight layers cannot be built here.
        this.layerViews = new LayerView[8];

        this.map = map;

        for (int i = 0; i < this.map.getLayers().length; i++) {
            this.layerViews[i] = new LayerView(this.map.getLayers()[i], this.map.getMapHeader(), renderer, viewWidth, viewHeight,
                viewOffsetX, viewOffsetY);
        }
    }

    /**
     * Returns the internal array itself, null slots included.
     */
    public final LayerView[] getLayerViews() {
        return this.layerViews;
    }

    /**
     * Overrides the {@link BaseView#setPixelX(int)} implementation. Calls
     * super first, then propagates this value to all the {@link LayerView}s
     * owned.
     *
     * @param pixelX
     *            See {@link BaseView#setPixelX(int)}.
     */
    public final void setPixelX(final int pixelX) {
        // Super runs first so an out-of-range value throws before any layer view moves. A rejected
        // value leaves every view unchanged.
        super.setPixelX(pixelX);

        for (int i = 0; i < this.layerViews.length; i++) {
            if (null != this.layerViews[i]) {
                this.layerViews[i].setPixelX(pixelX);
            }
        }
    }

    /**
     * Overrides the {@link BaseView#setPixelY(int)} implementation. Calls
     * super first, then propagates this value to all the {@link LayerView}s
     * owned.
     *
     * @param pixelY
     *            See {@link BaseView#setPixelY(int)}.
     */
    public final void setPixelY(final int pixelY) {
        super.setPixelY(pixelY);

        for (int i = 0; i < this.layerViews.length; i++) {
            if (null != this.layerViews[i]) {
                this.layerViews[i].setPixelY(pixelY);
            }
        }
    }

    /**
     * Advances all animations of the map, if it has any.
     */
    public final void render() {
        // Maps without animations return null here, and then nothing is advanced.
        if (null == this.map.getAnimBlocks()) {
            return;
        }

        // Each call advances every animation exactly once, whether or not anything is drawn.
        for (int i = 0; i < this.map.getAnimBlocks().length; i++) {
            this.map.getAnimBlocks()[i].advance();
        }
    }

}
