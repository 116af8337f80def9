/*
 * Draws a tile by clipping the Graphics context to the target cell and drawing the whole tile
 * sheet offset so that the wanted tile lands there, with tiles numbered row by row across the
 * sheet.
 */
package com.obnezo.javamappy.viewer.render;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.util.Preconditions;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheetPainter extends BasePainter {

	private final Image tileSheet;
	private final int columns;
	private final boolean zeroBased;
	
	public TileSheetPainter(Map map, String tileSheetFileName, boolean zeroBased) throws IOException, IllegalArgumentException {
		super(map);
		Preconditions.checkNotNull(tileSheetFileName, "tileSheetFileName");
		this.tileSheet = Image.createImage(tileSheetFileName);
		// Tiles per sheet row; for example, a 128-pixel-wide sheet with 32-pixel tiles gives 4.
		this.columns = tileSheet.getWidth() / tileWidth;
		this.zeroBased = zeroBased;
		map.setColours(null);
	}

	public final void drawTile(Object context, int tileID, int x, int y, int pieceID) throws IllegalArgumentException {
		Graphics g = (Graphics)context;
		// With one-based numbering, ID 0 draws nothing and other IDs shift down by one.
		if (!zeroBased) {
			if (tileID == 0) {
				return;
			}
			else {
				--tileID;
			}
		}
		// 0 = whole tile, 1 = left half, 2 = right half
		switch (pieceID) {
		case 0:
			g.setClip(x, y, tileWidth, tileHeight);
			break;
			
		case 1:
			g.setClip(x, y, halfTileWidth, tileHeight);
			break;

		case 2:
			g.setClip(x + halfTileWidth, y, halfTileWidth, tileHeight);
			break;
		}
		// Any other pieceID keeps the current clip; with 4 columns and 32-pixel tiles, ID 5 is at
		// column 1, row 1, so the sheet is drawn at (x-32, y-32).
		int rx = x - (tileID % columns) * tileWidth;
		int ry = y - (tileID / columns) * tileHeight;
		g.drawImage(tileSheet, rx, ry, Graphics.TOP | Graphics.LEFT);
	}

}
