import javax.microedition.lcdui.Graphics;

/**
 * A horizontal bar showing a value out of a maximum: a frame in the first colour, filled in the
 * second colour in proportion to the value.
 */
public final class ProgressBar
{
    private int x;
    private int y;
    private int width;
    private int height;
    private int frameColor;
    private int fillColor;
    private int max;
    private int value;

    /**
     * Creates a bar at ( x, y ) of the given size, with the frame colour r1, g1, b1, the fill
     * colour r2, g2, b2 and the value that fills it.
     */
    public ProgressBar( int x, int y, int width, int height, int r1, int g1, int b1, int r2, int g2, int b2, int max )
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Packs the components as 0xRRGGBB, so each must be 0 to 255; for example 255, 128, 0
        // gives 0xFF8000.
        frameColor = ( r1 << 16 ) | ( g1 << 8 ) | b1;
        fillColor = ( r2 << 16 ) | ( g2 << 8 ) | b2;
        this.max = max;
        // A new bar starts full.
        value = max;
    }

    public final void setValue( int value )
    {
        this.value = value;
    }

    public final int getValue()
    {
        return value;
    }

    /**
     * Draws the bar; a value above the maximum shows a full bar.
     * @param g The <code>Graphics</code> object to draw to.
     */
    public final void draw( Graphics g )
    {
        // Integer division rounds down: width 50, value 7 and max 20 give 350 / 20 = 17 pixels.
        int fill = value >= max ? width : width * value / max;
        // A zero or negative value fills nothing and leaves only the frame.
        if ( fill > 0 )
        {
            g.setColor( fillColor );
            g.fillRect( x, y, fill, height );
        }
        g.setColor( frameColor );
        // drawRect covers width + 1 by height + 1 pixels, so the frame reaches one pixel past the
        // fill on the right and bottom.
        g.drawRect( x, y, width, height );
    }
}
