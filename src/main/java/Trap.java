import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Moves vertically by 2 px per update and animates from a sheet of rows by columns. Turning swaps
 * the sheet row: row 0 for direction 1, row 1 for direction 2.
 */
final class Trap extends AnimatedSprite {
	public Trap() {
		rows = 1;
		columns = 1;
		row = 0;
		column = 0;
		frameHeight = 1;
		frameWidth = 1;
		dying = false;
	}

	/**
	 * Starts on a 2 by 2 sheet, changes frame at most every 80 ms, and stays still until a turn
	 * sets a vertical step.
	 */
	public Trap(GameScreen game, Image stand) {
		this.game = game;
		setPosition(0, 0);

		setOffset(0, 0);
		setImage(stand);
		setFrameIndex(0);
		setTimer(0L);
		setFrameDelay(80L);
		setRows(2);
		setColumns(2);
		setRow(0);
		setColumn(0);
		setVisible(true);
		dying = false;
		stopMoving();
		setKind(5);
	}

	public final boolean isDying() {
		return dying;
	}

	public final void reset(Image stand) {
		setImage(stand);
		setRows(2);
		setColumns(2);
		setRow(0);
		setColumn(0);
		timer = 0L;
		setColumn(0);
		offsetX = 0;
		offsetY = 2;
		dying = false;
		setVisible(true);
		stopMoving();
	}

	/**
	 * The frame only changes while dying is set or the sprite has a nonzero step. A stationary
	 * trap keeps its current cell.
	 */
	public final void update(long elapsed) {
		super.update(elapsed);
		timer += elapsed;
		// The test is strict, so with a delay of 80 the frame changes once more than 80 ms has
		// built up. Resetting to 0 drops the overshoot.
		if (timer > frameDelay) {
			timer = 0L;
			if (dying)
				advanceFrame();
			else if (offsetX != 0 || offsetY != 0)
				advanceLoop();
		}

		// While dying is set the sprite stays where it is and only plays its cells.
		if (!dying)
			moveStep();
	}

	// Plays the sheet row by row once, then hides the sprite
	private void advanceFrame() {
		int col = column + 1;
		if (col == getColumns()) {
			col = 0;
			int r = row + 1;
			if (r == getRows()) {
				setVisible(false);
			} else {
				row = r;
			}
		}
		column = col;
	}

	private void advanceLoop() {
		column++;
		if (column >= columns)
			column = 0;
	}

	private void moveStep() {
		// The tile is probed at the bottom edge of the frame at the new position, using index 2 of
		// that map cell.
		int nextX = posX + offsetX;
		int nextY = posY + offsetY;
		com.obnezo.javamappy.Layer mapLayer = game.mapViewer.getLayerViewers()[0].getLayer();
		int triggerTileId = game.getTileAt(mapLayer, nextX, nextY
				+ getFrameHeight()).getIndex(2);
		// Turn around when the tile under the sprite is not tile 14
		if (triggerTileId != 14) {
			// A turn reverses the vertical step. Direction 1 switches to +2 and row 1; anything
			// else switches to -2 and row 0.
			if (direction == 1)
				turnDown();
			else
				turnUp();
		}
		// The new position is applied even on a turn, so the reversed step only takes effect on
		// the next update.
		posX = nextX;
		posY = nextY;
	}

	private void turnUp() {
		if (direction == 1)
			return;
		offsetY = -2;
		direction = 1;
		row = 0;
	}

	private void turnDown() {
		if (direction == 2)
			return;
		offsetY = 2;
		direction = 2;
		row = 1;
	}

	private void stopMoving() {
		// Returns at once when direction is already 0, so any offsets set before the call stay as
		// they are.
		if (direction == 0)
			return;
		offsetY = 0;
		offsetX = 0;
		direction = 0;
	}

	public final void draw(Graphics g) {
		if (!isVisible())
			return;
		com.obnezo.javamappy.viewer.LayerViewer lv;
		lv = game.mapViewer.getLayerViewers()[0];
		// Map position to screen position: subtract the layer scroll, then add the game's screen
		// offset.
		int screenX = posX - lv.getPixelX() + game.offsetX;
		int screenY = posY - lv.getPixelY() + game.offsetY;
		g.setClip(screenX, screenY, getFrameWidth(), getFrameHeight());
		// Clip to one frame, then shift the sheet so that cell (column, row) falls inside the
		// clip. For example, with 16 by 16 frames, column 1 and row 1 draw the image at
		// screenX-16, screenY-16.
		g.drawImage(image, screenX - getFrameWidth() * column, screenY
				- getFrameHeight() * row, Graphics.TOP | Graphics.LEFT);
		// Restores the clip to the full screen so later drawing is not cut off.
		g.setClip(0, 0, game.getWidth(), game.getHeight());
	}

	private boolean dying;
	private int direction;
}
