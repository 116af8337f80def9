import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class AnimatedSprite extends Entity
{
    protected int rows;
    protected int columns;

    protected int row;
    protected int column;

    protected int frameHeight;
    protected int frameWidth;

    /**
     * Creates an <code>AnimatedSprite</code> instance with default values.
     */
    public AnimatedSprite()
    {
        rows = columns = 1;
        row = column = 0;
        frameHeight = frameWidth = 1;

        setVisible( true );
    }

    public final void setImage( Image img )
    {
        image = img;
        // A new image resets the frame to the full image size, so setRows and setColumns have to
        // be called after it.
        frameHeight = image.getHeight();
        frameWidth = image.getWidth();
    }

    /**
     * Returns the number of rows of the tiled image.
     * @return The number of rows of the tiled image.
     */
    public final int getRows()
    {
        return rows;
    }

    /**
     * Returns the number of columns of the tiled image.
     * @return The number of columns of the tiled image.
     */
    public final int getColumns()
    {
        return columns;
    }

    /**
     * Gets the current frame on the animation
     * @return The current frame.
     */
    public final int getColumn()
    {
        return column;
    }

    /**
     * Returns the height of each frame from the sprite sheet.
     * @return The height of each frame from the sprite sheet.
     */
    public final int getFrameHeight()
    {
        return frameHeight;
    }

    /**
     * Returns the width of each frame from the sprite sheet.
     * @return The width of each frame from the sprite sheet.
     */
    public final int getFrameWidth()
    {
        return frameWidth;
    }

    /**
     * Sets the number of rows this sprite has. Setting this may
     * change the height of the sprite supposing the source image
     * doesn't have an exact multiple of the number of rows, which
     * happens sometimes when trimming tiles in image editors.<br>
     * If few rows are set, then the height of the sprite will be higher than the
     * real height of the source image. If one row more than the total is set,
     * then the height of the sprite will be lower than the source image.
     * @param rows An integer representing how many rows the sprite has.
     */
    public final boolean setRows( int rows )
    {
        if ( rows < 1 )
            return false;

        // The frame height is found by integer division. For example, a 50 px image with 3 rows
        // gives frames 16 px high, and the last 2 px are never shown.
        int height = image.getHeight() / rows;
        // Asking for more rows than the image has pixels is refused, and the sizes stay as they
        // were.
        if ( height < 1 )
            return false;

        this.rows = rows;
        // Changing the row count also moves the current row back to 0.
        row = 0;

        frameHeight = height;
        return true;
    }

    /**
     * Sets the number of columns this sprite has. Setting this may
     * change the width of the sprite supposing the source image
     * doesn't have an exact multiple of the number of columns,
     * which happens sometimes when trimming tiles in image editors.<br>
     * If few columns are set, then the width of the sprite will be higher than the
     * real width of the source image. If one column more than the total is set,
     * then the width of the sprite will be lower than the source image.
     * @param columns An integer representing how many columns the sprite has.
     */
    public final boolean setColumns(int columns)
    {
        if ( columns < 1 )
            return false;

        int width = image.getWidth() / columns;
        if ( width < 1 )
            return false;

        this.columns = columns;
        // Changing the column count also moves the current column back to 0.
        column = 0;

        frameWidth = width;
        return true;
    }

    /**
     * Sets the row from the image which is being showed.
     * @param row An integer representing the row to set.
     */
    public final boolean setRow( int row )
    {
        if ( row >= rows || row < 0 )
            return false;

        // Setting the same row returns false, even though the row is already set and nothing is
        // wrong.
        if ( row == this.row )
            return false;

        this.row = row;

        return true;
    }

    /**
     * Sets the col from the image which is being showed.
     * @param column An integer representing the column to set.
     */
    public final boolean setColumn( int column )
    {
        if ( column >= columns || column < 0 )
            return false;

        if ( column == this.column )
            return false;
        
        this.column = column;

        return true;
    }

    /**
     * Updates the animated sprite, advancing to the next frame.
     * @param elapsedTime The time elapsed from the last update.
     */
    public void update( long elapsedTime )
    {
        super.update( elapsedTime );
    }

    /**
     * Draws the animated sprite.   
     * @param g The <code>Graphics</code> object to draw to.
     */
    public void draw( Graphics g )
    {
        if ( !isVisible() )
            return;

        // This base draw uses posX and posY directly as screen coordinates, with no map scroll;
        // the subclasses override it to add the offsets.
        g.setClip( posX, posY, getFrameWidth(), getFrameHeight() );
        // the frame always paints the first segment of the image,
        // then we calculate the right segment finding the total
        // number of rows and columns of the image.
        // the same for the y position of the destination frame
        g.drawImage( image, posX - column * getFrameWidth(), posY - row * getFrameHeight(), Graphics.LEFT | Graphics.TOP );
        g.setClip( 0, 0, game.getWidth(), game.getHeight() );
    }
}
