/*
 * Holds the viewport state shared by the map and layer viewers: view size, the view's offset on
 * the drawing surface, scroll position in map pixels, and pillar-riser mode, all measured against
 * one MapHeader. The set methods check ranges against the map size, while the add methods only
 * shift the position. Block positions convert through the block width and height, and subclasses
 * supply the two draw methods.
 */
package com.obnezo.javamappy.viewer;

import com.obnezo.javamappy.MapHeader;
import com.obnezo.javamappy.util.ParameterChecker;
import com.obnezo.javamappy.viewer.render.Renderer;

public abstract class Viewer {
	protected final MapHeader mapHeader;
	protected final Renderer renderer;

	protected int viewWidth;
	protected int viewHeight;
	protected int viewOffsetX;
	protected int viewOffsetY;
	protected int pixelX;
	protected int pixelY;
	protected boolean pillarRiserMode;

	public Viewer(MapHeader mapHeader, Renderer renderer, int viewWidth, int viewHeight, int viewOffsetX, int viewOffsetY) {
		ParameterChecker.checkNotNull(mapHeader, "mapHeader");
		ParameterChecker.checkNotNull(renderer, "renderer");

		this.mapHeader = mapHeader;
		this.renderer = renderer;
		// Goes through the setters so constructor arguments get the same checks; mapHeader must be
		// assigned first because the checks read it.
		setViewWidth(viewWidth);
		setViewHeight(viewHeight);
		setViewOffsetX(viewOffsetX);
		setViewOffsetY(viewOffsetY);
		pillarRiserMode = mapHeader.isRisingPillarMode();
	}

	/*
	 * ======================================== View Setup Members
	 */

	public int getViewWidth() {
		return viewWidth;
	}

	public void setViewWidth(int viewWidth) {
		// Allows 1 up to the map's pixel width. Changing it later does not recheck pixelX.
		ParameterChecker.checkMinMax(viewWidth, "viewWidth", 1, mapHeader.getMapPixelWidth());
		this.viewWidth = viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setViewHeight(int viewHeight) {
		ParameterChecker.checkMinMax(viewHeight, "viewHeight", 1, mapHeader.getMapPixelHeight());
		this.viewHeight = viewHeight;
	}

	public int getViewOffsetX() {
		return viewOffsetX;
	}

	public void setViewOffsetX(int viewOffsetX) {
		ParameterChecker.checkMin(viewOffsetX, "viewOffsetX", 0);
		this.viewOffsetX = viewOffsetX;
	}

	public int getViewOffsetY() {
		return viewOffsetY;
	}

	public void setViewOffsetY(int viewOffsetY) {
		ParameterChecker.checkMin(viewOffsetY, "viewOffsetY", 0);
		this.viewOffsetY = viewOffsetY;
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public MapHeader getMapHeader() {
		return mapHeader;
	}

	public boolean isPillarRiserMode() {
		return pillarRiserMode;
	}

	public void setPillarRiserMode(boolean pillarRiserMode) {
		this.pillarRiserMode = pillarRiserMode;
	}

	/*
	 * ======================================== Position Setters
	 */

	public int getPixelX() {
		return pixelX;
	}

	public void setPixelX(int value) {
		// Keeps the view's right edge on the map. Example: a 640-pixel map with a 240-pixel view
		// allows 0 to 400.
		ParameterChecker.checkMinMax(value, "pixelX", 0, mapHeader.getMapPixelWidth() - viewWidth);
		pixelX = value;
	}

	public void addPixelX(int value) {
		// No range check, so negative or past-edge positions are accepted.
		pixelX += value;
	}

	public int getPixelY() {
		return pixelY;
	}

	public void setPixelY(int value) {
		ParameterChecker.checkMinMax(value, "pixelY", 0, mapHeader.getMapPixelHeight() - viewHeight);
		pixelY = value;
	}

	public void addPixelY(int value) {
		pixelY += value;
	}

	public int getBlockX() {
		// Integer division rounds down for positive positions: pixelX 100 with 32-pixel blocks
		// gives 3.
		return pixelX / mapHeader.getBlockWidth();
	}

	public void setBlockX(int value) {
		// The upper limit is the map width in blocks minus the whole blocks that fit in the view.
		// Example: a 20-block map and a 240-pixel view of 32-pixel blocks allow 0 to 13.
		ParameterChecker.checkMinMax(value, "blockX", 0, mapHeader.getMapBlockWidth() - (viewWidth / mapHeader.getBlockWidth()));
		// Puts the view on the block's left edge, so getBlockX returns value afterwards.
		pixelX = value * mapHeader.getBlockWidth();
	}

	public void addBlockX(int value) {
		pixelX += (value * mapHeader.getBlockWidth());
	}

	public int getBlockY() {
		return pixelY / mapHeader.getBlockHeight();
	}

	public void setBlockY(int value) {
		ParameterChecker.checkMinMax(value, "blockY", 0, mapHeader.getMapBlockHeight() - (viewHeight / mapHeader.getBlockHeight()));
		pixelY = value * mapHeader.getBlockHeight();
	}

	public void addBlockY(int value) {
		pixelY += (value * mapHeader.getBlockHeight());
	}

	/*
	 * ======================================== Abstract Methods
	 */

	public abstract void draw(Object graphics, boolean transparency);

	/**
	 * The rectangle is in pixels, measured from the view's top-left corner.
	 */
	public abstract void draw(Object graphics, boolean transparency, int x, int y, int width, int height);

}
