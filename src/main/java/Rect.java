/**
 * The class handling simple rectangular shapes.
 *
 */
public final class Rect
{
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Creates a rectangle with ( 0, 0, 0, 0 ) constraints.
     */
    public Rect()
    {
        left = top = right = bottom = 0;
    }

    /**
     * Creates a rectangle with the constraints passed.
     * @param l Integer corresponding to the left edge.
     * @param t Integer corresponding to the top edge.
     * @param r Integer corresponding to the right edge.
     * @param b Integer corresponding to the bottom edge.
     */
    public Rect(int l, int t, int r, int b)
    {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    /**
     * Returns the width of the rectangle.
     * @return The width of the rectangle.
     */
    public final int width()
    {
        // If right is less than left, the width is negative; nothing here checks for that.
        return right - left;
    }

    /**
     * Returns the height of the rectangle.
     * @return The height of the rectangle.
     */
    public final int height()
    {
        return bottom - top;
    }

    /**
     * Whether this rectangle intersects another one.
     * @param dest A reference to the rectangle to be compared to.
     * @return Whether this rectangle intersects another one.
     */
    public final boolean intersects( Rect dest )
    {
        // Edges are half-open, so two rects that only touch along a side do not intersect.
        if ( right > dest.left && bottom > dest.top && dest.right > left && dest.bottom > top)
            return true;
        return false;
    }
}
