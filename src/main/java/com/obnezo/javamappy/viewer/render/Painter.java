/*
 * Draws map tiles onto a drawing context, with a clip that can be pushed and later popped.
 */
package com.obnezo.javamappy.viewer.render;

public interface Painter {

	void pushClip(Object context, int x, int y, int width, int height) throws IllegalArgumentException;

	void popClip(Object context) throws IllegalArgumentException;

	void drawTile(Object context, int tileID, int x, int y, int pieceID) throws IllegalArgumentException;

}
