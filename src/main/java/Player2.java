/*
 * Runs the player sprite: walking, a timed rise then fall, a sword swing or a bubble shot, tile
 * collision, and a death animation that lowers the health bar. update steps the animation for the
 * current state once per 80 ms tick. While alive, it also calls moveAndCollide on every call, so
 * the offsets set by moveLeft, moveRight, stop and startFloat move the player each frame. A Door
 * sprite acts as the bubble and is updated and drawn along with the player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The class making the main player's representation.
 *
 */
final class Player2 extends AnimatedSprite
{
    private boolean dying;
    // movement
    private int state;
    private boolean grounded;
    private int jumpDelay;
    private long jumpStart;
    private boolean jumpReached;
    /**
     * This is the downward speed applied whenever the player is stopped or reset; while falling,
     * updateFloat adds it to offsetY on every frame tick.
     */
    private int speed = 8;
    /**
     * A value of 0 makes interact swing the sword; any other value makes it show the bubble.
     */
    public int bubbleMode = 0;
    private Door bubble;

    /**
     * Creates an idle <code>Player</code> instance.
     */
    public Player2()
    {
        super();
        rows = columns = 1;
        row = column = 0;
        frameHeight = frameWidth = 1;
        dying = false;
        bubbleMode = 0;
    }

    /**
     * Creates an idle <code>Player</code> instance.
     */
    public Player2(GameScreen game, Image image, Image bubbleImage)
    {
        super();
        super.game = game;
        setPosition( 0, 0 );
        setOffset( 0, 0 );
        setImage( image );
        setFrameIndex( 0 );
        setTimer( 0 );
        setFrameDelay( 80 );
        setRows( 2 );
        setColumns( 6 );
        setRow( 0 );
        setColumn( 0 );
        setVisible( true );
        dying = false;
        bubbleMode = 0;
        // state is still 0 at this point, so stop returns at once and offsetY keeps the 0 from
        // setOffset.
        stop();
        bubble = new Door(game, bubbleImage);
        bubble.stopAnimation();
        setKind( 0 );
    }

    /**
     * Defines if the player is playing the death animation.
     * @return Whether the player is in death animation.
     */
    public final boolean isDying()
    {
        return dying;
    }

    /**
     * Inits the player.
     * @param image The <code>Image</code> with the animation for the player.
     */
    public final void reset( Image image )
    {
        setImage( image );
        setRows( 2 );
        setColumns( 6 );
        setRow( 1 );
        setColumn( 0 );
        timer = 0;
        setColumn( 0 );
        offsetX = 0;
        offsetY = speed;
        dying = false;
        setVisible( true );
        grounded = true;
        bubbleMode = 0;
        // If state is already 0 this returns early, and offsetY keeps the value set just above.
        stop();
    }
    
    /**
     * State codes: 0 stopped, 1 walking left, 2 walking right, 3 floating, 4 sword spin.
     */
    public final int getState() {
    	return state;
    }
    
    /**
     * Starts the death animation of the player.
     * @param image The <code>Image</code> with the animation for the player.
     */
    public final void die( Image image )
    {
        // Two deadly tile checks can both fire in one moveAndCollide; this guard keeps the second
        // call from restarting the animation.
        if ( dying == true )
            return;

        setImage( image );
        setRows( 3 );
        setColumns( 5 );
        setRow( 0 );
        setColumn( 0 );
        dying = true;
        timer = 0;
    }
    /**
     * Updates the player depending on the time elapsed.
     * @param elapsedTime The time elapsed from the last update.
     */
    public final void update( long elapsedTime )
    {
        super.update( elapsedTime );

        timer += elapsedTime;
        if ( timer > frameDelay )
        {
            timer = 0;
            if ( dying == true )
            {
                advanceFrame();
            }
            else if (state == 1 ||state == 2) {
            	animateWalk();
            }
            else if (state == 3) {
            	updateFloat();
            }
            else if (state == 4) {
            	updateSpin();
            }
        }

        // Movement is not tied to the tick: it runs on every update, so distance per second
        // follows the update rate.
        if ( dying == false )
            moveAndCollide();
        
        bubble.update(elapsedTime);
    }

    private void advanceFrame()
    {
        // Death frames run left to right, one row after another, for 15 frames on the 3 by 5
        // sheet. After row 2, column 4, the column wraps to 0 and the next row would be 3. The
        // sprite then hides and the health bar drops by one.
        int nextColumn = column + 1;
        if ( nextColumn == getColumns() )
        {
            nextColumn = 0;
            int nextRow = row + 1;
            if ( nextRow == getRows() )
            {
                setVisible( false );
                game.healthBar.setValue(game.healthBar.getValue()-1);
            }
            else
            {
                row = nextRow;
            }
        }
        column = nextColumn;
    }

    private void animateWalk() {
    	// While the bubble is visible the walk frame is held, so the column 5 set by showBubble
    	// stays on screen.
    	if(bubble.isVisible())
    		return;
    	column++;
    	if ( column >= 4)
        {
    		column = 0;
        }
    }
    
    private void updateFloat() {
        // When falling, each tick adds speed to offsetY, so the fall per update grows 8, 16, 24
        // pixels until a floor stops it.
        if ( jumpReached == true ) {
        	offsetY += speed;
        	return;
        }
        // The float rises until jumpDelay milliseconds have passed since it started.
        if ( this.currentTime() - this.jumpStart >=  jumpDelay ) {
        	// The rise moves 4 pixels per update. This check runs only on ticks, so the rise can
        	// last up to one tick past jumpDelay. offsetY 0 then holds the player still for one
        	// tick before falling.
        	offsetY=0;
        	jumpReached = true;
        }
    }
    
    private long currentTime() {
        return System.currentTimeMillis();
    }

    private void updateSpin() {
    	// The spin plays from column 4 (set in swingSword) to 5, then returns to stopped.
    	column++;
    	if ( column >= 6)
        {
    		column = 0;
    		stop();
        }
    }
    
    /**
     * Moves the player and collides with tiles.
     */
    private void moveAndCollide()
    {
        // the player will be moved in a moment
        int playerX = posX + offsetX;
        int playerY = posY + offsetY;

        com.obnezo.javamappy.viewer.LayerViewer viewer= game.mapViewer.getLayerViewers()[0];
        com.obnezo.javamappy.Layer map = viewer.getLayer();
        Rect rect = new Rect();
        fillBox( rect );
        // Checking for end of level
        com.obnezo.javamappy.LayerState tile = game.getTileAt(map, rect.left + getFrameWidth()/2, rect.bottom + getFrameHeight()/2);
        // The tile is sampled from the box before this move, half a frame right of its left edge
        // and half a frame below its bottom. A getIndex(1) value of 12 ends the level; 11 starts
        // death.
        if ( tile.getIndex(1) == 12) {
        	setVisible(false);
        	game.showLevelComplete();
        }
        else if ( tile.getIndex(1) == 11) {
        	die(game.explosionImage);
        }
        
        // bounds collision...
        int left = 0;
        int top = 0;
        int width = getFrameWidth();
        int height = getFrameHeight();
        // A non-empty bounds rectangle replaces the limits: left and top become the negated bounds
        // offsets and height becomes bounds.bottom. Width stays the frame width.
        if ( bounds.width() != 0 || bounds.height() != 0 )
        {
            left = -bounds.left;
            top = -bounds.top;
            height = bounds.bottom;
        }

        // On a 320-pixel map with 16-pixel frames, playerX is capped at 304. A horizontal clamp
        // also zeroes offsetX; a vertical clamp leaves offsetY as it is.
        int rightLimit = map.getMapHeader().getMapPixelWidth() - width;
        int bottomLimit = map.getMapHeader().getMapPixelHeight() - height;

        if ( playerX <= left )
        {
            playerX = left;
            offsetX = 0;
        }
        else if ( playerX >= rightLimit )
        {
            playerX = rightLimit;
            offsetX = 0;
        }

        if ( playerY <= top )
        {
            playerY = top;
        }
        else if ( playerY >= bottomLimit )
        {
            playerY = bottomLimit;
        }

        // wall collision...
        Rect frontBounds = new Rect();
        // posX is swapped to the candidate only while fillBounds measures the moved box. It is
        // then restored so a blocked move can fall back to it.
        int oldX = posX;
        posX = playerX;
        fillBounds( frontBounds );
        posX = oldX;

        if ( map.findLeftWall( frontBounds.left, frontBounds.top, frontBounds.width(), frontBounds.height() ) != -1
                || map.findRightWall( frontBounds.left, frontBounds.top, frontBounds.width(), frontBounds.height() ) != -1 )
        {
            // The horizontal step is cancelled. The tile at the pre-move box centre is then
            // checked, and index 4 starts death.
            playerX = posX;
            offsetX = 0;
            tile = game.getTileAt(map, rect.left + getFrameWidth()/2, rect.top + getFrameHeight()/2);
            if ( tile.getIndex(1) == 4) {
            	die(game.explosionImage);
            }
        }

        // ceil and floor collision...
        int oldY = posY;
        // posX has been restored, so the vertical test uses the old X with the new Y, which keeps
        // horizontal and vertical blocking separate.
        posY = playerY;
        fillBounds( frontBounds );
        posY = oldY;

        int floor = map.findFloor( frontBounds.left, frontBounds.top, frontBounds.width(), frontBounds.height() );
        // A floor cancels the vertical step and ends a float through stop. stop sets offsetY back
        // to speed, so the player keeps pressing down onto the floor.
        if ( floor != -1 )
        {
            playerY = posY;
            grounded = true;
            if (state == 3)
            	stop();
        }
        else
        {
            // A ceiling also cancels the vertical step; grounded is false whenever no floor was
            // found.
            int ceiling = map.findCeiling( frontBounds.left, frontBounds.top, frontBounds.width(), frontBounds.height() );
            if ( ceiling != -1 )
            {
                playerY = posY;
                grounded = false;
            }
            else
                grounded = false;
        }

        posX = playerX;
        posY = playerY;
    }

    public final void moveLeft() {
    	// When already walking left, the call returns, so holding the key does not restart the
    	// walk cycle.
    	if (state == 1) return;
    	row = 0;
    	column = 0;
        offsetX = -2;
        // During a float, the facing and drift change but state stays 3, so the float carries on.
        if ( state != 3 ) {
	        state = 1;
        }
    }
    
    public final void moveRight() {
    	if (state == 2) return;
    	row = 1;
    	column = 0;
        offsetX = 2;
        if ( state != 3 ) {
	        state = 2;
        }
    }
    
    public final boolean isFacingLeft() {
    	// Row 0 holds the left-facing frames and row 1 the right-facing ones.
    	if (row == 0)
    		return true;
    	return false;
    }
    
    public final void stop() {
    	if (state == 0)
    		return;
    	offsetX = 0;
    	// A stopped player keeps a downward offset equal to speed, so gravity still applies; floor
    	// collision cancels that offset on each update.
    	offsetY = speed;
    	state = 0;
    }
    
    
    public final void startFloat(int jumpDelay) {
    	// A float starts only from the ground and never while already floating. offsetY -4 lifts
    	// the player until updateFloat ends the rise.
    	if ( grounded ) {
    		if (state == 3) return;
    		this.jumpDelay = jumpDelay;
    		this.jumpStart = currentTime();
    		jumpReached = false;
	        offsetY = -4;
	        state = 3;
    	}
    }
    
    /**
     * Draws the player.
     * @param g The <code>Graphics</code> object to draw to.
     */
    public final void draw( Graphics g )
    {
        if ( !isVisible() )
            return;

        com.obnezo.javamappy.viewer.LayerViewer viewer= game.mapViewer.getLayerViewers()[0];
        int x = game.offsetX + ( posX - viewer.getPixelX());
        int y = game.offsetY + ( posY - viewer.getPixelY());
        g.setClip( x, y, getFrameWidth(), getFrameHeight() );
        g.drawImage( image, x - column * getFrameWidth(), y - row * getFrameHeight(), Graphics.LEFT | Graphics.TOP );
        g.setClip( 0, 0, game.getWidth(), game.getHeight() );
        bubble.draw( g );
    }
    
    private void showBubble() {
    	column = 5;
        ProjectileSprite bullet = new ProjectileSprite(game, game.bulletImage);
        bullet.setOwner(0);
        int bulletX = 0;
        int bulletY = 0;
        Rect rect = new Rect();
        fillBounds( rect );
        // Facing left, the bubble shows frame 1 (startOpening) 22 pixels to the left; facing
        // right, it shows frame 2 (startClosing) 30 pixels to the right. Both sides then add the
        // bubble's frame width to the projectile's x.
        if ( isFacingLeft() ) {
            bullet.setOffsetX( -6 );
        	bubble.setPosition( posX - 22, posY + 2);
        	bubble.startOpening();
        	bulletX = posX;
        } else {
        	bullet.setOffsetX( 6);
        	bubble.setPosition( posX + 30, posY + 2);
        	bubble.startClosing();
        	bulletX = rect.right;
        }
        bulletY = posY + 15;
        bullet.setPosition(bulletX + bubble.getFrameWidth(), bulletY);
        // add at the front of the entity list
        game.entities.insertElementAt( bullet, 0 );
    }
    

    private void swingSword() {
    	ProjectileSprite bullet = new ProjectileSprite(game, game.swordImage);
    	// The sword image has two frames: 0 for facing left and 1 for facing right.
    	bullet.setColumns(2);
        bullet.setOwner(0);
        int bulletX = 0;
        int bulletY = 0;
        Rect rect = new Rect();
        fillBounds( rect );
        if ( isFacingLeft() ) {
            bullet.setOffsetX( -6 );
        	bulletX = posX;
        	bulletY = posY + 15;
        	bullet.setColumn(0);
        } else {
        	bullet.setOffsetX( 6);
        	bulletX = rect.right;
        	bulletY = posY + 15;
        	bullet.setColumn(1);
        }
        bullet.setPosition(bulletX, bulletY);
        // add at the front of the entity list
        game.entities.insertElementAt( bullet, 0 );
        // Resetting the timer gives column 4 a full tick before updateSpin moves on to 5.
        timer = 0;
        column = 4;
        state = 4;
    }
    
    public final void interact() {
    	if (bubbleMode  == 0) {
    		swingSword();
    	} else {
    		showBubble();
    	}
    }
}
