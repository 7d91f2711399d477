package com.nornetor.geometry;

import com.nornetor.log.Log2;
import com.nornetor.b.r.transform.Transform;

/**
 * This class represents a rectangle with int values. There are a number of {@link Transform}-related
 * methods.
 */

public class Rect2D extends Shape2D {
    	/**
    	 * Edges are inclusive, so the right edge is x + width - 1: x=10, width=5 gives right edge
    	 * 14.
    	 */
    	public int x, y, width, height;
//=========================================================================
	/**
	 * Construct a blank one, at (0,0) with a size of (0,0).
	 */
    public Rect2D() {
        reset();
    }
//=========================================================================
	/**
	 * Construct a copy of the set rect.
	 */
	Rect2D(Rect2D rect) {
		copyFrom(rect);
	}
//=========================================================================
	public void set(int xPos, int yPos, int w, int h) {
		this.x = xPos;
		this.y = yPos;
		width = w;
		height = h;
	}
//=========================================================================
	@Override
	public final void transformBetween(Shape2D shapeToConvert, Rect2 baseRect, Rect2 targetRect) {
		Rect2D source = (Rect2D) shapeToConvert;
		// shapeToConvert must be a Rect2D, or the cast throws ClassCastException.
		float scaleX = targetRect.getWidth() / baseRect.getWidth();
		float scaleY = targetRect.getHeight() / baseRect.getHeight();
		// Maps from baseRect into targetRect: base minX 0 width 100, target minX 50 width 200,
		// source.x 10 gives 50 + 10*2 = 70.
		x = (int) (targetRect.minX + (source.x - baseRect.minX) * scaleX);
		y = (int) (targetRect.minY + (source.y - baseRect.minY) * scaleY);
		width = (int) (source.width * scaleX);
		height = (int) (source.height * scaleY);
	}
//=========================================================================
	/**
	 * Copy the values within the set rect.
	 */
	public void copyFrom(Rect2D rect) {
		x = rect.x;
		y = rect.y;
		width = rect.width;
		height = rect.height;
	}
//=========================================================================
	/**
	 * Translate this Rect by the transform's first two components.
	 */
	@Override
	public void transform(Transform transform) {
		// The int cast truncates toward zero: 2.7 moves by 2 and -2.7 by -2.
		x += (int) transform.getComponent(0);
		y += (int) transform.getComponent(1);
	}
//=========================================================================
    /**
     * Compare with a rect2D. Determine if they overlap; if <code>modifyThis</code> is set,
     * this rect is clipped to the overlapping area.
     * @return true if they overlap
     */
    public boolean clipIntersect(Rect2D clip, boolean modifyThis) {
        boolean intersect;
        // This rect's edges, taken before the clipping below moves x and y.
        int otherRight = getRightEdge();
        int otherBottom = getBottomEdge();
        int clipRight = clip.getRightEdge();
        int clipBottom = clip.getBottomEdge();

        // Inclusive edges mean rects sharing only a border column overlap: this at x 0..9 and clip
        // at x 9..12 share column 9.
        if (clip.x <= otherRight && x <= clipRight && clip.y <= otherBottom && y <= clipBottom) {
            if (modifyThis) {
                x = x < clip.x ? clip.x : x;
                y = y < clip.y ? clip.y : y;
                // Width runs from the clipped x to the nearer right edge, plus one for inclusive
                // edges: right edges 9 and 12 with x=9 give width 1.
                width = otherRight < clipRight ? (otherRight - x + 1) : (clipRight - x + 1);
                height = otherBottom < clipBottom ? (otherBottom - y + 1) : (clipBottom - y + 1);
            }
            intersect = true;
        } else
            intersect = false;
        return intersect;
    }
//=========================================================================
	/**
    * Get the right-hand x pos of the rect, i.e. <code>x+width-1</code>.
    * @return the right-hand x pos.
    */
    public int getRight() {
        return x + width - 1;
    }
//=========================================================================
	/**
    * Translate this rectangle by the given x and y values.
    */
    @Override
    public void translate(float x_, float y_, float z_) {
        x += (int) x_;
        y += (int) y_;
    }
//=========================================================================
	/**
    * Set the rect to include the given parameters.
    */
    public void include(int newX, int newY, int newRight, int newBottom) {
        // enlarge, if necessary
        if (newX < x) {
            // Growing left keeps the right edge fixed: x=10, width=5 (right 14) with newX=7 gives
            // x=7, width=8, right still 14.
            width += x - newX;
            x = newX;
        }
        if (newY < y) {
            height += y - newY;
            y = newY;
        }
        // Read after the left and top growth, which leaves these edges unchanged.
        int right = getRight();
        int bottom = getBottom();
        if (newRight > right) {
		// Makes the right edge equal newRight: right 14, width 8, newRight 20 gives width 14.
		width = newRight - right + width;
	}
        if (newBottom > bottom) {
		height += newBottom - bottom;
	}
    }
//=========================================================================
	/**
    * Test to see if the set shape collides with this rect.
    * @param shape the shape to check.
    * @return true if there is an intersection.
    */
    @Override
    public boolean intersect(GeometricShape shape) {
        boolean value;
        if (shape instanceof Rect2D)
            value = intersectRect((Rect2D) shape);
        else {
            // Any shape other than a Rect2D is logged and reported as not intersecting.
            Log2.logMessage("Rect2D", "intersect", null);
            value = false;
        }
        return value;
    }
//=========================================================================
	public boolean intersectRect(Rect2D rect) {
        // A true result also clips this rect to the argument, so its x, y, width and height
        // change.
        return clipIntersect(rect, true);
    }
//=========================================================================
	/**
    * Get the bottom-most y pos of the rect, i.e. <code>y+height-1</code>.
    * @return the bottom-most y pos.
    */
    public int getBottom() {
        return y + height - 1;
    }
//=========================================================================
	/**
    * Enlarge the rect to include the rectangle at (<code>newX</code>, <code>newY</code>)
    * with width <code>w</code> and height <code>h</code>.
    */
    public void setRect(int newX, int newY, int w, int h) {
        // Size becomes inclusive edges: (2, 3, 4, 5) gives right 5, bottom 7.
        include(newX, newY, newX + w - 1, newY + h - 1);
    }
//=========================================================================
	/**
    * Returns the right-hand edge, which is equal to
    * <code>x + width - 1</code>.
    * @return the right-hand edge of this rect.
    */
    public int getRightEdge() {
        return x + width - 1;
    }
//=========================================================================
	/**
    * Test to see if this rect has the same values as the given x, y, width,
    * and height.
    * @return true if the values are all identical, false if not.
    */
    public boolean matches(int testX, int testY, int testWidth, int testHeight) {
        return x == testX && y == testY && width == testWidth && height == testHeight;
    }
//=========================================================================
	/**
    * Returns the bottom-most edge, which is equal to
    * <code>y + height - 1</code>.
    * @return the bottom-most edge of this rect.
    */
    public int getBottomEdge() {
        return y + height - 1;
    }
    //=========================================================================
	/**
    * Get the area of this rectangle.
    * @return the area.
    */
    @Override
    public final float area() {
        // The product is formed in int arithmetic before widening to float.
        return width * height;
    }
///=========================================================================
	/**
    * Reset this rectangle to x=0, y=0, width=0, height=0.
    */
    public void reset() {
        x = y = width = height = 0;
    }
//=========================================================================
	/**
	 * For cloning.
	 */
	@Override
	public Object copy() {
		return new Rect2D(this);
	}
}
