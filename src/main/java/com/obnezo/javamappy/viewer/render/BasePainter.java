/*
 * Supplies painters with tile sizes read from the map header and a save-and-restore of the clip on
 * a MIDP Graphics context, to which both clip methods cast the context argument.
 */
package com.obnezo.javamappy.viewer.render;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.util.Preconditions;

import javax.microedition.lcdui.Graphics;

abstract class BasePainter implements Painter {

	/**
	 * Holds one saved rectangle only: each pushClip overwrites it, and popClip restores whatever
	 * the latest pushClip recorded.
	 */
	private int savedClipX, savedClipY, savedClipWidth, savedClipHeight;

	protected final int tileWidth, tileHeight, halfTileWidth;

	BasePainter(Map map) {
		Preconditions.checkNotNull(map, "map");
		tileWidth = map.getMapHeader().getBlockWidth();
		tileHeight = map.getMapHeader().getBlockHeight();
		halfTileWidth = tileWidth / 2;
	}

	public final void pushClip(Object context, int x, int y, int width, int height) throws IllegalArgumentException {
		Graphics g = (Graphics)context;
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
		g.setClip(x, y, width, height);
	}

	public final void popClip(Object context) throws IllegalArgumentException {
		Graphics g = (Graphics)context;
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}

}
