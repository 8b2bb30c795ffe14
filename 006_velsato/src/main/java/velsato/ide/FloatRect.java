package velsato.ide;

import velsato.util.FloatPoint;

/**
 * Float rectangle given by its bounds. Width and height assume minX <= maxX and minY <= maxY;
 * setFromPoints keeps that order, but the constructor and the public fields do not enforce it.
 */
public final class FloatRect
{
    /** Use float-type coordinates */
    public float minX = 0;
    /** Use float-type coordinates */
    public float maxX = 0;
    /** Use float-type coordinates */
    public float minY = 0;
    /** Use float-type coordinates */
    public float maxY = 0;

    // // // // // // // // // // // Constructors // // // // // // // // // // //

    /** Create new empty FloatRect */
    public FloatRect()
    {
    }

    /**
     * Create FloatRect with given data
     *
     * @param minX leftmost x-coordinate
     * @param minY uppermost y-coordinate
     * @param maxX rightmost x-coordinate
     * @param maxY lowermost y-coordinate
     */
    public FloatRect(float minX, float minY, float maxX, float maxY)
    {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    // // // // // // // // // // //  Public (Accessor) Methods  // // // // // // //

    public float getWidth()
    {
      // Negative if the bounds are swapped; minX 2 and maxX 5 give 3.
      return maxX - minX;
    }

    public float getHeight()
    {
      return maxY - minY;
    }

    /** Return the dimension of this rect. The coordinate (0,0)
      * is assumed as reference point.
      */
    public FloatPoint getSize()
    {
      // Bounds (1, 2) - (4, 6) give the size (3, 4).
      return new FloatPoint(maxX - minX, maxY - minY);
    }

    // // // // // // // // // // //  MOdifying methods  // // // // // // //

    /**
     * Set this FloatRect s.t. the given two FloatPoints are opposite corners.
     * setFromPoints() will reorder the coordinates if necessary (but you
     * knew that already...).
     *
     * @param p1 the first point
     * @param p2 the second point
     */
    public void setFromPoints(FloatPoint p1, FloatPoint p2)
    {
      // Equal coordinates take the else branch, which gives the same result.
      if (p1.x < p2.x)
      {
        minX = p1.x;
        maxX = p2.x;
      }
      else
      {
        minX = p2.x;
        maxX = p1.x;
      }
      if (p1.y < p2.y)
      {
        minY = p1.y;
        maxY = p2.y;
      }
      else
      {
        minY = p2.y;
        maxY = p1.y;
      }
    }

    // // // // // // // // // // //  Object Overrides  // // // // // // //

    @Override
    public String toString()
    {
      return minX + ", " + minY + " - " + maxX + ", " + maxY;
    }

}
