/*
 * Draws a whole map by keeping a LayerViewer for each map layer and forwarding every position
 * change, pillar-mode change and draw call to each of them in index order, so all layers scroll
 * together. Position is stored both in this viewer, through super, and in each layer viewer, and
 * the overrides keep the two in step. Animated blocks are stepped by updateAnimBlocks, which is
 * separate from drawing.
 */
package com.obnezo.javamappy.viewer;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.viewer.render.Renderer;

public class MapViewer extends Viewer {

	private LayerViewer[] layerViewers;
	private final Map map;

	public MapViewer(Map map, Renderer renderer, int viewWidth, int viewHeight) {
		this(map, renderer, viewWidth, viewHeight, 0, 0);
	}

	public MapViewer(Map map, Renderer renderer, int viewWidth, int viewHeight, int viewOffsetX, int viewOffsetY) {
		super(map.getMapHeader(), renderer, viewWidth, viewHeight, viewOffsetX, viewOffsetY);
		// Fixed at 8 slots. A map with more than 8 layers throws ArrayIndexOutOfBoundsException in
		// the loop below, and unused slots stay null, so every loop skips them.
		layerViewers = new LayerViewer[8];
		this.map = map;
		for (int i = 0; i < map.getLayers().length; i++) {
			// Each layer viewer gets the same header, renderer and view geometry, and measures its
			// own tallest pillar.
			layerViewers[i] = new LayerViewer(map.getLayers()[i], map.getMapHeader(), renderer, viewWidth, viewHeight, viewOffsetX, viewOffsetY);
		}
	}

	/*
	 * ======================================== Viewer Methods
	 */

	public LayerViewer[] getLayerViewers() {
		return layerViewers;
	}

	public Map getMap() {
		return map;
	}

	@Override
	public void setPixelX(int pixelX) {
		// super checks the range first, so an invalid value throws before any layer viewer changes
		// and the positions stay in step.
		super.setPixelX(pixelX);
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			layerViewers[i].setPixelX(pixelX);
		}
	}

	@Override
	public void addPixelX(int pixelX) {
		// No range check is made here or in the layer viewers, so repeated calls can scroll past
		// the map edges.
		super.addPixelX(pixelX);
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			layerViewers[i].addPixelX(pixelX);
		}
	}

	@Override
	public void setPixelY(int pixelY) {
		super.setPixelY(pixelY);
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			layerViewers[i].setPixelY(pixelY);
		}
	}

	@Override
	public void addPixelY(int pixelY) {
		super.addPixelY(pixelY);
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			layerViewers[i].addPixelY(pixelY);
		}
	}

	@Override
	public void setBlockX(int blockX) {
		super.setBlockX(blockX);
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			layerViewers[i].setBlockX(blockX);
		}
	}

	@Override
	public void addBlockX(int blockX) {
		super.addBlockX(blockX);
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			layerViewers[i].addBlockX(blockX);
		}
	}

	@Override
	public void setBlockY(int blockY) {
		super.setBlockY(blockY);
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			layerViewers[i].setBlockY(blockY);
		}
	}

	@Override
	public void addBlockY(int blockY) {
		super.addBlockY(blockY);
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			layerViewers[i].addBlockY(blockY);
		}
	}

	/*
	 * ======================================== MapViewer Methods
	 */

	public void updateAnimBlocks() {
		// Steps each of the map's animations once. No draw calls it, so the caller sets the
		// animation rate.
		if (map.getAnimBlocks() == null)
			return;
		for (int i = 0; i < map.getAnimBlocks().length; i++) {
			map.getAnimBlocks()[i].advance();
		}
	}

	public void draw(Object graphics, boolean transparency) {
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			// Layer 0 is drawn first, so layers with higher indexes paint over it.
			layerViewers[i].draw(graphics, transparency);
		}
	}

	public void draw(Object graphics, boolean transparency, int x, int y, int width, int height) {
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			layerViewers[i].draw(graphics, transparency, x, y, width, height);
		}
	}

	@Override
	public void setPillarRiserMode(boolean pillarRiserMode) {
		// Each viewer takes its starting mode from the header; this keeps later changes the same
		// in all of them.
		super.setPillarRiserMode(pillarRiserMode);
		for (int i = 0; i < layerViewers.length; i++) {
			if (layerViewers[i] == null)
				continue;
			layerViewers[i].setPillarRiserMode(pillarRiserMode);
		}
	}

}
