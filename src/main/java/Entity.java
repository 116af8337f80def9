import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A base entity that is used to manage many different sprite types.
 * 
 * As a minimum, an entity has a position and can be drawn. An entity is
 * drawn either from an array of frame images or from a single bitmap whose
 * width is a multiple of the frame width, where each block represents a
 * single frame of animation.
 * 
 * 
 */
public class Entity {
	/**
	 * game is left null here. isInView and the sheet branch of draw dereference it, so it must be
	 * set before either runs.
	 */
	public Entity() {
		kind = 0;
		image = null;
		frames = null;
		visible = true;
		maxFrames = 0;
		frameIndex = 0;
		frameCount = 0;
		timer = 0;
		frameDelay = 15;
		setEnabled(true);
		posX = 0;
		posY = 0;
		offsetX = 0;
		bounds = new Rect();
	}

	protected GameScreen game = null;
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setMaxFrames(int max) {
		this.maxFrames = max;
	}

	public final int getMaxFrames() {
		return this.maxFrames;
	}

	public final int getKind() {
		return kind;
	}

	public final void setKind(int kind) {
		this.kind = kind;
	}

	public final void setFrameIndex(int index) {
		this.frameIndex = index;
	}

	public final void setTimer(long time) {
		this.timer = time;
	}

	public final void setFrameDelay(long delay) {
		this.frameDelay = delay;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setPosX(int posX) {
		this.posX = posX;
	}

	public final int getPosX() {
		return this.posX;
	}

	public final void setPosY(int posY) {
		this.posY = posY;
	}

	public final int getPosY() {
		return this.posY;
	}

	public final void setPosition(int posX, int posY) {
		setPosX(posX);
		setPosY(posY);
	}

	/**
	 * Gets the width of a single frame, irrespective of whether it is animated
	 * or not.
	 */
	public int getFrameWidth() {
		// Kind 1 takes the size of the current separate frame. Any other kind divides the sheet
		// width by frameCount, so a 128 px sheet with frameCount 4 gives 32. frameCount must be
		// positive whenever image is set, or the integer division throws.
		if (getKind() == 1) {
			if (frames != null && frameIndex < frameCount) {
				return frames[frameIndex].getWidth();
			} else {
				return 0;
			}
		} else {
			if (image != null) {
				return image.getWidth() / frameCount;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Gets the height of a single frame, irrespective of whether it is animated
	 * or not.
	 */
	public int getFrameHeight() {
		// A sheet is one row of frames, so a frame's height is the whole image height.
		if (getKind() == 1) {
			if (frames != null && frameIndex < frameCount) {
				return frames[frameIndex].getHeight();
			} else {
				return 0;
			}
		} else {
			if (image != null) {
				return image.getHeight();
			} else {
				return 0;
			}
		}
	}

	public final void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public final void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public final void setOffset(int offX, int offY) {
		setOffsetX(offX);
		setOffsetY(offY);
	}

	public final boolean isInView() {
		if (!isVisible())
			return false;
		Rect dst = new Rect();
		this.fillBox(dst);
		// The view rectangle is in map pixels, the same space as posX and posY.
		Rect view = new Rect(game.mapViewer.getPixelX(),
				game.mapViewer.getPixelY(), game.mapViewer.getPixelX()
						+ game.mapViewer.getViewWidth(),
				game.mapViewer.getPixelY() + game.mapViewer.getViewHeight());
		return dst.intersects(view);
	}

	/**
	 * The full frame box at the current position, used when no collision bounds are set.
	 */
	public final void fillBox(Rect rect) {
		rect.left = posX;
		rect.top = posY;
		rect.right = posX + getFrameWidth();
		rect.bottom = posY + getFrameHeight();
	}

	public final void setBounds(int lft, int tp, int rgt, int btm) {
		bounds.left = lft;
		bounds.top = tp;
		bounds.right = rgt;
		bounds.bottom = btm;
	}

	/**
	 * Bounds are stored relative to the position and shifted by it here.
	 */
	public final void fillBounds(Rect rect) {
		rect.left = posX + bounds.left;
		rect.top = posY + bounds.top;
		rect.right = posX + bounds.right;
		rect.bottom = posY + bounds.bottom;
	}

	/**
	 * Returns true if bounds intersect; a bound will expand to the box size if
	 * it has 0 width and height.
	 */
	public final boolean collidesWith(Entity entity) {
		// Collision is tested only when both entities are enabled. Otherwise the result is always
		// false.
		if (isEnabled() && entity.isEnabled()) {
			Rect a = new Rect();
			Rect b = new Rect();
			fillBounds(a);
			entity.fillBounds(b);
			if (a.width() == 0 && a.height() == 0) {
				fillBox(a);
			}
			if (b.width() == 0 && b.height() == 0) {
				entity.fillBox(b);
			}
			return (a.intersects(b));
		}
		return false;
	}

	/**
	 * Advance the state of this <code>Entity</code>.
	 * 
	 * @param elapsed
	 *            Time elapsed since the last activity (millis).
	 */
	public void update(long elapsed) {
		// The base class only checks visibility. Subclasses call this first and then do their own
		// work.
		if (!isVisible())
			return;
	}

	/**
	 * Draw this <code>Entity</code> to a graphics context.
	 * 
	 * @param g
	 *            the graphics context
	 */
	public void draw(Graphics g) {
		if (!isVisible())
			return;
		if (getKind() == 1) {
			// Separate frames are drawn unclipped at the raw position. An index at or past
			// frameCount draws nothing.
			if (frames != null && frameIndex < frameCount) {
				g.drawImage(frames[frameIndex], posX, posY, Graphics.TOP
						| Graphics.LEFT);
			}
		}

		else {
			if (image != null && frameIndex < frameCount) {
				g.setClip(posX, posY, getFrameWidth(), getFrameHeight());
				// Shifts the sheet left by whole frames so the current one lands in the clip. For
				// example, 32 px frames at index 2 draw the sheet at posX-64.
				g.drawImage(image, posX - getFrameWidth() * frameIndex, posY,
						Graphics.TOP | Graphics.LEFT);
				// Restores the full-screen clip. This needs game to be set.
				g.setClip(0, 0, game.getWidth(), game.getHeight());
			}
		}
	}

	protected int posX;
	protected int posY;
	protected int offsetX;
	protected int offsetY = 0;

	protected boolean visible;

	protected int maxFrames; // The maximum number of frames allowed
	protected Image[] frames; // Separate frame images, used when kind is 1

	protected int frameIndex; // The current frame
	protected int frameCount; // The number of frames in the animation
	protected long timer; // Timer used to change frames
	protected long frameDelay; // How long to wait between frames
	protected Image image; // Single bitmap sprite sheet, width is multiple of
	// the frame width

	protected int kind; // The entity type of the sprite
	protected boolean enabled; // Whether this enabled for hit testing

	protected Rect bounds; // The collision box relative to the entity position
}
