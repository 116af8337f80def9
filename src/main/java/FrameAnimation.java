/*
 * Loops six frames of a one-row strip, holding each frame for a second, and draws the current
 * frame at its map position shifted by the viewer's scroll.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FrameAnimation extends AnimatedSprite {

    /**
     * Creates a <code>FrameAnimation</code> instance with default values.
     */
    public FrameAnimation()
    {
        super();
        rows = columns = 1;
        row = column = 0;
        frameHeight = frameWidth = 1;
    }
    
    /**
     * Constructor for <code>FrameAnimation</code>.
     * @param game A reference to the <code>GameScreen</code> object to use.
     * @param image The image with the animation frames.
     */
    public FrameAnimation( GameScreen game, Image image )
    {
        super();
        super.game = game;
        setPosition( 0, 0 );
        setOffset( 0, 0 );
        setImage( image );
        setFrameIndex( 0 );
        setTimer( 0 );
        setFrameDelay( 1000 );
        setRows( 1 );
        setColumns( 6 );
        setRow( 0 );
        setColumn( 0 );
        setVisible( true );
        setKind( 1 );
    }
    
    public final void update( long elapsedTime ) {

        super.update( elapsedTime );

        // advance the frame
        timer += elapsedTime;
        // The column advances only after more than 1000 ms have built up. The counter then
        // restarts at 0 and any surplus is dropped: three 400 ms updates total 1200 ms but advance
        // just one frame.
        if ( timer > frameDelay ) {
            timer = 0;
            column++;
            if ( column >= columns) {
                column = 0;
            }
        }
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
        // The clip covers one frame, and the whole sheet is drawn shifted left by column times
        // frame width. With 16-pixel frames, column 2 draws the sheet at x-32. The clip is then
        // reset to the full screen.
        g.setClip( x, y, getFrameWidth(), getFrameHeight() );
        g.drawImage( image, x - column * getFrameWidth(), y - row * getFrameHeight(), Graphics.LEFT | Graphics.TOP );
        g.setClip( 0, 0, game.getWidth(), game.getHeight() );
    }
}
