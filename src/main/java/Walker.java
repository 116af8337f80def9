import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The class making a walking sprite's representation.
 *
 */
final class Walker extends AnimatedSprite
{
    private boolean dying;
    // movement
    private int state;
    public int health = 16;
    
    /**
     * Creates an idle <code>Walker</code> instance.
     */
    public Walker()
    {
        super();
        rows = columns = 1;
        row = column = 0;
        frameHeight = frameWidth = 1;
        dying = false;
       }

    /**
     * Creates an idle <code>Walker</code> instance.
     */
    public Walker( GameScreen game, Image image)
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
        // The walker is built stopped with state 0, so it does not move until reset().
        stop();
        setKind( 9 );
    }

    /**
     * Defines if the walker is playing the death animation.
     * @return Whether the walker is in death animation.
     */
    public final boolean isDying()
    {
        return dying;
    }

    /**
     * Inits the walker.
     * @param image The <code>Image</code> with the animation for the walker.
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
        // Here offsetX is set to 1, but stop() right after clears it to 0 because state was just
        // set to 0. So a reset walker stays still until moveWalk makes it turn.
        offsetX = 1;
        offsetY = 0;
        dying = false;
        setVisible( true );
        state = 0;
        stop();
    }
    
    /**
     * Starts the death animation of the walker.
     * @param image The <code>Image</code> with the animation for the walker.
     */
    public final void die( Image image )
    {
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
     * Updates the walker depending on the time elapsed.
     * @param elapsedTime The time elapsed from the last update.
     */
    public final void update( long elapsedTime )
    {
        super.update( elapsedTime );

        timer += elapsedTime;
        if ( timer > frameDelay )
        {
            timer = 0;
            // The walk frame moves on only while the walker has speed, so a stopped walker keeps
            // its frame.
            if ( dying == true )
            {
                advanceFrame();
            }
            else if (offsetX != 0 || offsetY != 0) {
            	nextColumn();
            }
        }

        if ( dying == false )
            moveWalk();
    }

    private void advanceFrame()
    {
        int nextColumn = column + 1;
        if ( nextColumn == getColumns() )
        {
            nextColumn = 0;
            int nextRow = row + 1;
            if ( nextRow == getRows() )
            {
                setVisible( false );
            }
            else
            {
                row = nextRow;
            }
        }
        column = nextColumn;
    }

    private void nextColumn() {
    	column++;
    	if ( column >= columns)
        {
    		column = 0;
        }
    }
    
    
    /**
     * Moves the walker, turning back where the tile below is not floor.
     */
    private void moveWalk()
    {
        // the walker will be moved in a moment
        int nextX = posX + offsetX;
        int nextY = posY + offsetY;

        com.obnezo.javamappy.viewer.LayerViewer viewer= game.mapViewer.getLayerViewers()[0];
        com.obnezo.javamappy.Layer map = viewer.getLayer();
        // Check the tile below the next position
        com.obnezo.javamappy.LayerState tile = game.getTileAt(map, nextX, nextY + getFrameHeight());
        // When the tile under the next spot, one frame height down, is not 13 (a floor tile), the
        // walker turns. A stopped walker (state 0) turns left first.
        if ( tile.getIndex(2) != GameScreen.GROUND) {
        	if (state == 1)
        		turnRight();
        	else
        		turnLeft();
        }
        // The move is made even on the tick it turns, so it can step one pixel past the edge
        // before coming back.
        posX = nextX;
        posY = nextY;
    }

    private void turnLeft() {
    	if (state == 1) return;
    	row = 0;
    	column = 0;
        offsetX = -1;
        state = 1;
    }
    
    private void turnRight() {
    	if (state == 2) return;
    	row = 1;
    	column = 0;
        offsetX = 1;
        state = 2;
    }
    
    private void stop() {
    	if (state == 0)
    		return;
    	offsetX = 0;
    	offsetY = 0;
    	state = 0;
    }
    
    /**
     * Draws the walker.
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
    }
}
