/*
 * Plays a short one-shot animation on a four-column strip, showing one frame and then hiding
 * itself. startOpening or startClosing picks the start frame and direction and makes the sprite
 * visible. Each update adds the elapsed time, and once per 80 ms tick the column moves. draw turns
 * the map position into a screen position using the viewer's scroll, and clips to one frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The class making a short one-shot animation.
 *
 */
final class Door extends AnimatedSprite
{
	/**
	 * phase 0 steps the column down and phase 1 steps it up; finished records that the first tick
	 * has passed.
	 */
	private int phase = 0;
	private int finished = 0;
	
    /**
     * Creates a <code>Door</code> instance with default values.
     */
    public Door()
    {
        super();
        rows = columns = 1;
        row = column = 0;
        frameHeight = frameWidth = 1;
    }
    
    /**
     * Constructor for <code>Door</code>.
     * @param game A reference to the <code>GameScreen</code> object to use.
     * @param image The image with the animation frames.
     */
    public Door( GameScreen game, Image image )
    {
        super();
        super.game = game;
        setPosition( 0, 0 );
        setOffset( 0, 0 );
        setImage( image );
        setFrameIndex( 0 );
        setTimer( 0 );
        setFrameDelay( 80 );
        setRows( 1 );
        setColumns( 4 );
        setRow( 0 );
        setColumn( 0 );
        setVisible( false );
        phase = 0;
        setKind( 2 );
    }
    
    public final void stopAnimation() {
    	setVisible( false );
    }
    
    public final void update( long elapsedTime ) {
        super.update( elapsedTime );
        timer += elapsedTime;
        if ( timer > frameDelay ) {
        	timer = 0;
        	if (phase == 0) {
            	// Opening from column 1: the first tick reaches 0 with finished 0, so column 1 is
            	// restored. The second tick reaches 0 with finished 1, so the sprite hides. Column
            	// 1 is therefore the only frame drawn.
            	column--;
            	if ( column == 0 ) {
            		if (finished == 1) {
                		setVisible( false );
            			return;
            		}
            		column = 1;
            		finished = 1;
            	}
        	} else if (phase == 1) {
            	// Closing mirrors this: column 2 is shown for two ticks, and the sprite hides when
            	// it reaches 3.
            	column++;
            	if ( column == 3 ) {
            		if (finished == 1) {
                		setVisible( false );
            			return;
            		}
            		column = 2;
            		finished = 1;
            	}
        	}
        }
    }
    
    public final void startOpening() {
    	finished = 0;
    	column = 1;
    	phase = 0;
    	setVisible( true );
    }

    public final void startClosing() {
    	finished = 0;
    	column = 2;
    	phase = 1;
    	setVisible( true );
    }

    /**
     * Draws the entity.
     */
    public final void draw( Graphics g )
    {
        if ( !isVisible() )
            return;

        com.obnezo.javamappy.viewer.LayerViewer viewer= game.mapViewer.getLayerViewers()[0];
        int x = game.offsetX + (posX - viewer.getPixelX());
        int y = game.offsetY + (posY - viewer.getPixelY());
        g.setClip( x, y, getFrameWidth(), getFrameHeight() );
        g.drawImage( image, x - column * getFrameWidth(), y - row * getFrameHeight(), Graphics.LEFT | Graphics.TOP );
        g.setClip( 0, 0, game.getWidth(), game.getHeight() );
    }
}
