import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Walks horizontally on a 2 by 4 sheet and switches to a 3 by 5 sheet for a one-shot death.
 */
final class MediumEnemy extends AnimatedSprite {
	public MediumEnemy() {
		rows = 1;
		columns = 1;
		row = 0;
		column = 0;
		frameHeight = 1;
		frameWidth = 1;
		dying = false;
	}

	public MediumEnemy(GameScreen game, Image stand) {
		this.game = game;
		setPosition(0, 0);

		setOffset(0, 0);
		setImage(stand);
		setFrameIndex(0);
		setTimer(0L);
		setFrameDelay(80L);
		setRows(2);
		setColumns(4);
		setRow(0);
		setColumn(0);
		setVisible(true);
		dying = false;
		stopMoving();
		setKind(7);
	}

	public final boolean isDying() {
		return dying;
	}

	public final void reset(Image stand) {
		setImage(stand);
		setRows(2);
		setColumns(4);
		// Starts on row 1 with a step of +1 in x. direction is cleared first, so stopMoving
		// returns at once and that initial step survives.
		setRow(1);
		setColumn(0);
		timer = 0L;
		setColumn(0);
		offsetX = 1;
		offsetY = 0;
		dying = false;
		setVisible(true);
		direction = 0;
		stopMoving();
	}

	/**
	 * A repeated call while dying is ignored. The death sheet plays row by row once and then
	 * the sprite hides, since advanceFrame sets it invisible.
	 */
	public final void die(Image sheet) {
		if (dying)
			return;
		setImage(sheet);
		setRows(3);
		setColumns(5);
		setRow(0);
		setColumn(0);
		dying = true;
		timer = 0L;
	}

	public final void update(long elapsed) {
		super.update(elapsed);
		timer += elapsed;
		if (timer > frameDelay) {
			timer = 0L;
			if (dying)
				advanceFrame();
			else if (offsetX != 0 || offsetY != 0)
				advanceLoop();
		}
		// Dying freezes position because no move step is taken.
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
		int nextX = posX + offsetX;
		int nextY = posY + offsetY;
		com.obnezo.javamappy.Layer mapLayer = game.mapViewer.getLayerViewers()[0].getLayer();
		// The tile is probed under the feet at the new x, using index 2 of that map cell.
		int triggerTileId = game.getTileAt(mapLayer, nextX, nextY
				+ getFrameHeight()).getIndex(2);
		// Turn around when the tile under the sprite is not tile 13
		if (triggerTileId != GameScreen.GROUND) {
			if (direction == 1)
				faceRight();
			else
				faceLeft();
		}
		// The position moves even on a turn, so the reversed step shows on the next update.
		posX = nextX;
		posY = nextY;
	}

	private void faceLeft() {
		if (direction == 1)
			return;
		// The column is reset so the walk cycle restarts from the first cell after a turn.
		row = 0;
		column = 0;
		offsetX = -1;
		direction = 1;
	}

	private void faceRight() {
		if (direction == 2)
			return;
		row = 1;
		column = 0;
		offsetX = 1;
		direction = 2;
	}

	private void stopMoving() {
		// Returns at once when direction is already 0, leaving the current offsets in place.
		if (direction == 0)
			return;
		offsetX = 0;
		offsetY = 0;
		direction = 0;
	}

	public final void draw(Graphics g) {
		if (!isVisible())
			return;
		com.obnezo.javamappy.viewer.LayerViewer lv;
		lv = game.mapViewer.getLayerViewers()[0];
		int screenX = posX - lv.getPixelX() + game.offsetX;
		int screenY = posY - lv.getPixelY() + game.offsetY;
		g.setClip(screenX, screenY, getFrameWidth(), getFrameHeight());
		g.drawImage(image, screenX - getFrameWidth() * column, screenY
				- getFrameHeight() * row, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, game.getWidth(), game.getHeight());
	}

	private boolean dying;
	private int direction;
	public int health = 6;
}
