package velsato.graphics;

import velsato.io.Graphics;

/**
 * XGraphics draw primitive for the type XDisplay and XImage. This is an
 * extended Graphics object opposite to velsato.io.Graphics, so you can draw
 * lines in different line types (dotted or solid). The second feature are
 * different draw modes (OR,AND,XOR, ...). The third feature is to translate
 * coordinates to offset the draw operations in x and y direction.
 * 
 * The origin (0,0) of the coordinate system is at upper-left corner of the
 * XGraphics object.
 */
public interface XGraphics extends Graphics 
{
    
    /** Draw mode overwrite */
    public final static int DRAWMODE_NORMAL   = 0;
    
    /** Draw mode and */
    public final static int DRAWMODE_AND      = 1;
    
    /** Draw mode or */
    public final static int DRAWMODE_OR       = 2;
    
    /** Draw mode xor */
    public final static int DRAWMODE_XOR      = 3;
    
    /** Draw mode inverse */
    public final static int DRAWMODE_INVERSE  = 4;
    
    /** Draw mode mask (bits set from image are not touched) */
    public final static int DRAWMODE_MASK     = 8; 
    
  /**
   * Specifies what happens to the X&Y parameter of the current instance.
   * The default value for a newly instance is <code>TOP</code>.
   */
  public static final int ANCHOR_TOP             = 16;
    
  /** 
   * Specifies what happens to the X&Y parameter of the current instance.
   * The default value for a newly instance is <code>TOP</code>.
   */
  public static final int ANCHOR_BOTTOM          = 32;

  /**
   * Specifies what happens to the X&Y parameter of the current instance.
   */
  public static final int ANCHOR_VCENTER         = 2;
  
  /**
   * Specifies what happens to the X&Y parameter of the current instance.
   */
  public static final int ANCHOR_BASELINE        = 64;

  /**
   * Specifies what happens to the X&Y parameter of the current instance.
   * The default value for a newly instance is <code>LEFT</code>.
   */
  public static final int ANCHOR_LEFT            = 4;

  /** 
   * Specifies what happens to the X&Y parameter of the current instance.
   */
  public static final int ANCHOR_RIGHT           = 8;

  /** 
   * Specifies what happens to the X&Y parameter of the current instance.
   */
  public static final int ANCHOR_HCENTER         = 1;


  /** Stroke mode solid */
  public final static int STROKEMODE_SOLID      = 0;
  
  /** Stroke mode dotted */
  public final static int STROKEMODE_DOTTED     = 1;
    
    
    
    
  /**
   * Set the stroke mode for all kind of drawings
   * mode (STROKEMODE_SOLID, STROKEMODE_DOTTED)
   */
  public void setStrokeMode( int mode);

  /**
   * Returns the current stroke mode 
   * mode (STROKEMODE_SOLID, STROKEMODE_DOTTED)
   */
  public int getStrokeMode();

  /**
   * Scroll the display in the limits of the current clip rectangle.
   * 
   * @param x direction (left: neg.)
   * @param y direction (top: neg.)
   */
  public void scroll( int x, int y);
  
  /** Draws the arc within the specified rectangle using the current color and 
   * stroke style. The resulting arc begins at startAngle and extends for arcAngle 
   * degrees, using the current color and stroke style. . If arcAngle is greater than 
   * 360, an arcAngle of 360 is used. Angles are interpreted such that 0 degrees 
   * is at the 3 o'clock position. A positive value for angles indicates 
   * counterclockwise rotation while a negative values indicates clockwise
   * rotation. The center of the arc is the center of the rectangle whose 
   * origin is (x,y) and whose size is specified by the width and height 
   * arguments. The resulting arc covers an area width + 1 pixels wide by 
   * height + 1 pixels tall.
   * 
   * @param x x value of the anchor point
   * @param y y value of the anchor point
   * @param width the width of the arc
   * @param height the height of the arc
   * @param startAngle start angle for the arc
   * @param arcAngle angle to extend from the start angle
   * 
   */
  public void drawArc(int x, int y, int width,int height, int startAngle, int arcAngle);
  
  /** Fills the arc within the specified rectangle using the current color and 
   * stroke style. The resulting arc begins at startAngle and extends for arcAngle 
   * degrees, using the current color and stroke style. . If arcAngle is greater than 
   * 360, an arcAngle of 360 is used. Angles are interpreted such that 0 degrees 
   * is at the 3 o'clock position. A positive value for angles indicates 
   * counterclockwise rotation while a negative values indicates clockwise
   * rotation. The center of the arc is the center of the rectangle whose 
   * origin is (x,y) and whose size is specified by the width and height 
   * arguments. The resulting arc covers an area width + 1 pixels wide by 
   * height + 1 pixels tall.
   * 
   * The area of the filled arc is drawn in the current color and stroke style.
   * 
   * @param x x value of the anchor point
   * @param y y value of the anchor point
   * @param width the width of the arc
   * @param height the height of the arc
   * @param startAngle start angle for the arc
   * @param arcAngle angle to extend from the start angle
   * 
   */
  public void fillArc(int x, int y, int width,int height, int startAngle, int arcAngle);
  
  /**
   * Draws the outline of the specified rectangle using the current color and 
   * stroke style. The left and right edges of the rectangle are at x and x + 
   * width. The top and bottom edges are at y and y + height. The resulting 
   * rectangle covers an area width + 1 pixels wide by height + 1 pixel tall.
   */
  public void drawRoundRect(int x, int y, int width,int height,int arcWidth,int arcHeight);
  
  /**
   * Fills the specified rectangle using the current color stroke style. The 
   * left and right edges of the rectangle are at x and x + width - 1. The top
   * and bottom edges are at y and y + height - 1. The resulting rectangle 
   * covers an area width pixels wide by height pixels tall. 
   * 
   * The rectangle is filled using the graphics context's current color and 
   * stroke style.
   */
  public void fillRoundRect(int x, int y, int width,int height,int arcWidth,int arcHeight);
   
  /**
   * Draws the outline of a polygon defined by the specified coordinates 
   * arrays. If the first and last points are not the same the polygon 
   * is automatically closed.
   * 
   * The resulting polygon is drawn using the current color and stroke style.
   */
  public void drawPolygon(int xPoints[], int yPoints[], int nPoints);
  
  /**
   * Draws a sequence of connected lines defined by arrays of x and y coords. 
   * nPoints larger than xPoints.length or yPoints.length will result in a
   *  java.lang.IndexOutOfBoundsException.
   *  
   *  The sequence of lines is outlined using the current color and stroke style.
   *  
   */
  public void drawPolyline(int xPoints[], int yPoints[], int nPoints);
  
  /**
   * Fills a closed polygon defined by arrays of x and y coordinates. This 
   * method draws the polygon defined by nPoint line segments, where the first 
   * nPoint - 1 line segments are line segments from (xPoints[i - 1], yPoints[i - 1]) 
   * to (xPoints[i], yPoints[i]), for 1 <= i < nPoints. The figure is automatically 
   * closed by drawing a line connecting the final point to the first point, if those 
   * points are different. nPoints larger than xPoints.length or yPoints.length
   * will result in a java.lang.IndexOutOfBoundsException.
   * 
   * The area of the polygon is filled using the graphics context's current color.
   */
  public void fillPolygon(int[] xPoints, int[] yPoints,int nPoints);
    
  /**
   * Draws the outline of an oval. The result is a circle or ellipse that 
   * fits within the rectangle specified by the x, y, width, and height
   * arguments. The oval covers an area width + 1 pixels wide and height +1
   * pixels tall.
   * 
   * The oval is outlined using the current color and stroke style.
   */
  public void drawOval(int x,int y,int width,int height);

  /**
   * Fills an oval bounded by the specified rectangle with the current color.
   * 
   * The interior of the oval is filled using the current color and stroke
   * style. 
   */
  public void fillOval(int x,int y,int width,int height);
  
  /**
   * Sets the current color to the specified color.
   */
  public void setColor(int rgb );
  
  /**
   * Sets the current color to the specified color.
   */
  public void setColor( Color color );

  /**
   * Get the current color of the XGraphics object
   * 
   * @return the current color
   */
  public int getColor();

  /**
   * Sets the background color to the specified color.
   */
  public void setBackground( int rgb );

  /**
   * Sets the background color to the specified color.
   */
  public void setBackground(Color color);
  
  /**
   * Get the current background color of the XGraphics object
   * 
   * @return the current background color
   */
  public int getBackground();

  /**
   * Switch the color and backgroundColor.
   */
  public void swapColors();

  /**
   * Draws the specified char using the current color and font. Calling this 
   * method is equivalent to calling the drawString() method with a string 
   * with a length of one.
   */
  public int drawChar(char ch, int x, int y);
  
  /**
   * Draws the specified char using the current color and font. Calling this 
   * method is equivalent to calling the drawString() method with a string 
   * with a length of one.
   */
  public int drawChar(char ch, int x, int y,int anchor);
  
  /**
   * Draws the specified String using the current color and font. 
   */
  public void drawString(String str,int x,int y,int anchor);
  
  /**
   * Gets the XFont of the XGraphics object.
   * 
   * @returns the XFont XObject 
   */
  public Object getFont();
  
  /**
   * Draws the specified image by using the anchor point. 
   */
  public void drawImage(Object image,int x,int y,int anchor);
  

  /**
   * Sets the clip rectangle of the object. All drawing outside 
   * this rectangle is clipped. 
   */
  public void setClip(int x,int y,int width,int height);
  
  /**
   * Sets the clip rectangle with an intersection of the current cliprect 
   * and the given rectangle. 
   *@returns true: rectangle has no intersection with the current clip rectangle and
   * now is empty.
   */
  public boolean clipRect(int x,int y,int width,int height);

  
  /**
   * @returns x of the clip rectangle
   */
  public int getClipX();

  /**
   * @returns y of the clip rectangle
   */
  public int getClipY();
  
  /**
   * @returns the width of the clip rectangle
   */
  public int getClipWidth();

  /**
   * @returns the height of the clip rectangle
   */
  public int getClipHeight();
  
  /**
   * Test for overlap if a rectangle with the current clip rectangle
   *  
   * @param x
   * @param y
   * @param width
   * @param height
   * @return true: rectangles are overlapping, false else.
   */
  public boolean isOverlapping(int x,int y,int width,int height);
        
  /**
   * Checks if the current cliprect are empty (means 0 width or 0 height).
   * 
   * @return true: cliprect is empty, false else.
   */
  public boolean isClipRectEmpty();
  
  /**
   * 
   * Copies an area of the XImage to another area.
   * 
   *@param x: x of the rectangle to copied
   *@param y: y of the rectangle to copied
   *@param width: with of the rectangle to copied
   *@param height: height of the rectangle to copied
   *@param xDest: x of the destination area
   *@param yDest: y of the destination area
   */
  public void copyArea(int x,int y, int width,int height, int xDest,int yDest);
  
  
  /**
   * Copies a source XGraphics to a destination XGraphics.
   * 
   *@param source: source area
   *@param x: x of the rectangle to copied
   *@param y: y of the rectangle to copied
   *@param width: with of the rectangle to copied
   *@param height: height of the rectangle to copied
   *@param xDest: x of the destination area
   *@param yDest: y of the destination area
   */
  public void copyFrom(XGraphics source,int x,int y,int width,int height,int xDest,int yDest);
  
  /**
   * Translates the current coordinate origin to the given new one.
   * 
   * @param x the new origin x position of the coordinate system
   * @param y the new origin y position of the coordinate system
   */
  public void translate(int x,int y);
  
  
  /**
   * Returns the x value of the translation.
   * @return the translation in x direction.  
   */
  public int getTranslateX();
  
  /**
   * Returns the y value of the translation.
   * @return the translation in y direction.  
   */
  public int getTranslateY();
  
  
  /**
   * Clones this XGraphics.
   * @return a clone of this XGraphics instance.
   */
  public XGraphics cloneXGraphics();

}
