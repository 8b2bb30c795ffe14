package velsato.util.display.swt;

import velsato.util.display.IGraphics;
import velsato.util.display.ImageStream;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * This class provides API for drawing basic shapes onto display devices. It acts
 * as a wrapper class for the <code>org.eclipse.swt.graphics.GC</code> class.
 */
public class Graphics implements IGraphics {

  /**
   * These statics are shared by all instances and are loaded once when the class is initialised.
   */
  public static ResourceBundle m_resourceBundle = 
    ResourceBundleFactory.getResourceBundle( "velsato.util.display.swt" );
  public static ImageLoader m_imageLoader = 
    ImageLoaderFactory.getImageLoader( "velsato.util.display.swt" );

  private GC gc;

  /**
   * These colors are created and owned by this wrapper. Each one is disposed when it is replaced
   * or in dispose().
   */
  private Color foreground;
  private Color background;

  /**
   * Constructor
   */
  public Graphics( GC gc ) {
    // The wrapper takes ownership of gc: dispose() disposes it.
    this.gc = gc;
  }
  
  /**
   * Copies a rectangular area of the receiver at the specified position into
   * the image.
   * 
   * @param image the <code>ImageStream</code> to copy into @param x the x
   *          coordinate in the receiver of the area to be copied
   */
  public void copyArea( ImageStream image, int x, int y ) {
    Image imageToCopyInto;
    // If the loader returns null, nothing is copied and no error is raised.
    if( ( imageToCopyInto = m_imageLoader.getImage( image, -1, -1 ) ) != null ) {
      gc.copyArea( imageToCopyInto, x, y );
      imageToCopyInto.dispose();
    }
  }

  /**
   * Copies a rectangular area of the receiver to another location in the
   * receiver.
   * 
   * @param x the x coordinate of the source rectangle @param y the y coordinate
   *          of the source rectangle @param width the width of the source
   *          rectangle @param height the height of the source rectangle @param
   *          destX the x coordinate of the destination @param destY the y
   *          coordinate of the destination
   */
  public void copyArea( int x, int y, int width, int height, int destX,
                        int destY ) {
    // Source and destination both lie in the receiver.
    gc.copyArea( x, y, width, height, destX, destY );
  }

  /**
   * Frees the resources allocated internally by Display.
   */
  public void dispose() {
    // The GC is disposed before the colors it may still be using.
    gc.dispose();
    
    if( foreground != null && !foreground.isDisposed() )
      foreground.dispose();
    
    if( background != null && !background.isDisposed() )
      background.dispose();
  }

  /**
   * Draws the arc of the specified rectangle's width and hight.
   * 
   * @param x the x coordinate of the upper left corner of the arc to be drawn
   * @param y the y coordinate of the upper left corner of the arc to be drawn
   * @param width the width of the ark to be drawn @param height the height of
   *          the ark to be drawn @param startAngle the beginning Angle of the
   *          ark to be drawn @param arcAngle the angular extent of the ark to
   *          be drawn
   */
  public void drawArc( int x, int y, int width, int height, int startAngle,
               int arcAngle ) {
    // Angles are in degrees. 0 points to three o'clock, and positive values run counter-clockwise.
    gc.drawArc( x, y, width, height, startAngle, arcAngle );
  }
  
  /**
   * Draws a focus rectangle.
   * 
   * @param x the x coordinate of the upper left corner of the rectangle
   * @param y the y coordinate of the upper left corner of the rectangle
   * @param width the width of the rectangle @param height the height of the
   *          rectangle
   */
  public void drawFocus( int x, int y, int width, int height ) {
    gc.drawFocus( x, y, width, height );
  }

  /**
   * Draws the image at the specified x and y position on the screen.
   * @param image the image data
   * @param x x position in the x axis
   * @param y y position in the y axis
   */
  public void drawImage( Object image, int x, int y ) {
    
    Image imageToDraw;
    
    // Unsupported types and null convert to null, so the call silently draws nothing.
    if( ( imageToDraw = convertToImage( image ) ) != null ) {
      try {
        gc.drawImage( imageToDraw, x, y );
      } catch( IllegalArgumentException e ) {
        // Only images created by convertToImage are disposed, on both the error path and the
        // normal path. An Image passed in by the caller stays the caller's to dispose.
        if( !( image instanceof Image ) )
          imageToDraw.dispose();
        throw e;
      }
      if( !( image instanceof Image ) )
        imageToDraw.dispose();
    }
  }
  
  /**
   * An Image is returned as is. ImageData and ImageStream produce a new native image that the
   * caller must dispose. Any other type, or null, gives null.
   */
  private Image convertToImage( Object image ) {
    Image imageToDraw = null;
    
    if( image instanceof Image )
      imageToDraw = (Image)image;
    else { 
      if( image instanceof ImageData )
        imageToDraw = new Image( Display.getDefault(), (ImageData)image );
      else if( image instanceof ImageStream )
        imageToDraw = m_imageLoader.getImage( (ImageStream)image,
          -1, -1 );
    }
    
    return imageToDraw;
  }

  /**
   * Draws the given part of the image into the given destination area.
   * If the source area lies partly outside the image, the visible part is
   * drawn together with a warning sign before the exception is rethrown.
   * @param image the image as <code>Image</code>, <code>ImageData</code> or
   *              <code>ImageStream</code>
   * @param srcX the x coordinate of the source area
   * @param srcY the y coordinate of the source area
   * @param srcWidth the width of the source area
   * @param srcHeight the height of the source area
   * @param destX the x coordinate of the destination area
   * @param destY the y coordinate of the destination area
   * @param destWidth the width of the destination area
   * @param destHeight the height of the destination area
   */
  public void drawImage( Object image, int srcX, int srcY, int srcWidth, 
      int srcHeight, int destX, int destY, int destWidth, int destHeight ) {
    ImageData imageData = null;
    // Keeping the ImageData avoids reading it back from the native image in the error path.
    if( image instanceof ImageData )
      imageData = (ImageData)image;
    Image imageToDraw;
    if( ( imageToDraw = convertToImage( image ) ) != null ) {
      try {
        gc.drawImage( imageToDraw, srcX, srcY, srcWidth, srcHeight, destX, 
          destY, destWidth, destHeight );
      } catch( IllegalArgumentException e ) {
        if( imageData == null )
          imageData = imageToDraw.getImageData();
        velsato.util.display.Rectangle imageBoundRectangle = 
          new velsato.util.display.Rectangle( 0, 0, imageData.width, 
          imageData.height );
        // Despite its name, this holds the source area in image coordinates.
        velsato.util.display.Rectangle destRectangle = 
          new velsato.util.display.Rectangle( srcX, srcY, srcWidth, srcHeight );
        // The trimmed fallback runs only when the source area leaves the image bounds. Any other
        // IllegalArgumentException is just rethrown.
        if( !imageBoundRectangle.contains( destRectangle ) ) {
          // The size factors map source coordinates, taken relative to the source origin, to
          // destination coordinates. For
          // example, with a source of (10,10,20,20) in a 25 x 25 image and a destination of
          // (20,20,40,40), every factor is 2. A visible part of (10,10,15,15) is then drawn at
          // (20,20,30,30).
          double scaleFactor = (double)destWidth / srcWidth;
          double dummy = (double)destHeight / srcHeight;
          velsato.util.display.Rectangle trimmedBorderRectangle = 
            imageBoundRectangle.intersection( destRectangle );
          
          int correctedDestX = destX +
            (int)Math.rint( scaleFactor * ( trimmedBorderRectangle.x - srcX ) );
          int correctedDestY = destY +
            (int)Math.rint( dummy * ( trimmedBorderRectangle.y - srcY ) );
          int correctedDestWidth = 
            (int)Math.rint( scaleFactor * trimmedBorderRectangle.width );
          int correctedDestHeight = 
            (int)Math.rint( dummy * trimmedBorderRectangle.height );
          try{
            gc.drawImage( imageToDraw, trimmedBorderRectangle.x,
              trimmedBorderRectangle.y, trimmedBorderRectangle.width,
              trimmedBorderRectangle.height, 
              correctedDestX, 
              correctedDestY, 
              correctedDestWidth, 
              correctedDestHeight );
            // A 10 x 10 red triangle with a white stroke and dot is drawn at the top-left of the
            // corrected area to mark the trimmed draw.
            Color previousBackground = gc.getBackground();
            Color previousForeground = gc.getForeground();
            gc.setBackground( Display.getDefault().getSystemColor( SWT.COLOR_RED ) );
            gc.fillPolygon( new int[]{ correctedDestX, correctedDestY + 9, correctedDestX + 4, correctedDestY, correctedDestX + 9, correctedDestY + 9 });
            gc.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_WHITE ) );
            gc.drawLine( correctedDestX + 4, correctedDestY + 2, correctedDestX + 4, correctedDestY + 5 );
            gc.drawPoint( correctedDestX + 4, correctedDestY + 7 );
            gc.setBackground( previousBackground );
            gc.setForeground( previousForeground );
          } catch( IllegalArgumentException ex2 ) {};
        }
        if( !( image instanceof Image ) )
          imageToDraw.dispose();
        // The original exception always propagates, even after the visible part has been drawn.
        throw e;
      }
      if( !( image instanceof Image ) )
        imageToDraw.dispose();
    }
  }
  
  /**
   * Draws the given part of the image data into the given destination area.
   * @param image the image data
   * @param srcX the x coordinate of the source area
   * @param srcY the y coordinate of the source area
   * @param srcWidth the width of the source area
   * @param srcHeight the height of the source area
   * @param destX the x coordinate of the destination area
   * @param destY the y coordinate of the destination area
   * @param destWidth the width of the destination area
   * @param destHeight the height of the destination area
   */
  public void drawImage( ImageData image, int srcX, int srcY, int srcWidth, 
      int srcHeight, int destX, int destY, int destWidth, int destHeight ) {
    
    // This overload is chosen when the argument's static type is ImageData. A temporary native
    // image is created for every call.
    Image imageToDraw = new Image( Display.getDefault(), image );
    
    try {
      gc.drawImage( imageToDraw, srcX, srcY, srcWidth, srcHeight, destX, 
          destY, destWidth, destHeight );
    } finally {
      imageToDraw.dispose();
    }
    
  }

  /**
   * Draws a line from (x1, y1) to (x2, y2).
   * 
   * @param x1 the x coordinate of the first point of the line to be drawn @param
   *          y1 the y coordinate of the first point of the line to be drawn
   *          @param x2 the x coordinate of the second point of the line to be
   *          drawn @param y2 the y coordinate of the second point of the line
   *          to be drawn
   */
  public void drawLine( int x1, int y1, int x2, int y2 ) {
    gc.drawLine( x1, y1, x2, y2 );
  }

  /**
   * Draws the oval with top left coordinates (x,y) and specified width and
   * height
   * 
   * @param x the x coordinate of the top left corner of the oval @param y the y
   *          coordinate of the top left corner of the oval @param width the
   *          width of the oval to be drawn @param height the height of the oval
   *          to be drawn
   */
  public void drawOval( int x, int y, int width, int height ) {
    gc.drawOval( x, y, width, height );
  }

  /**
   * Draws a single pixel at the given point.
   * 
   * @param x the x coordinate of the point
   * @param y the y coordinate of the point
   */
  public void drawPoint( int x, int y ) {
    gc.drawPoint( x, y );
  }

  /**
   * Draws the polygon specified by the array of int in the following order x1,
   * y1, x2, y2, ... xn, yn With the last point being connected automatically
   * with the first one.
   * 
   * @param pointArray the array of coordinates for the polygon to be drawn
   */
  public void drawPolygon( int[] pointArray ) {
    gc.drawPolygon( pointArray );
  }

  /**
   * Draws the polyline specified by the array of int in the following order x1,
   * y1, x2, y2, ... xn, yn With the last point not being connected automatically
   * 
   * @param pointArray the array of coordinates for the polyline to be drawn
   */
  public void drawPolyline( int[] pointArray ) {
    gc.drawPolyline( pointArray );
  }

  /**
   * Draws the specified rectangle
   * 
   * @param x the x coordinate of the upper left corner of the rect. to be drawn
   * @param y the y coordinate of the upper left corner of the rect. to be drawn
   * @param width the width of the rectangle to be drawn @param height the height
   *          of the rectangle to be drawn
   */
  public void drawRectangle( int x, int y, int width, int height ) {
    gc.drawRectangle( x, y, width, height );
  }

  /**
   * Draws the specified rectangle.
   * 
   * @param rect the object containing the parameters of the rect. to be drawn
   */
  public void drawRectangle( velsato.util.display.Rectangle rect ) {
    gc.drawRectangle( rect.x, rect.y, rect.width, rect.height );
  }

  /**
   * Draws the specified rounded rectangle.
   * 
   * @param x the x coordinate of the upper left corner of the round rect. to be
   *          drawn @param y the y coordinate of the upper left corner of the
   *          round rect. to be drawn @param width the width of the round
   *          rectangle to be drawn @param height the height of the round
   *          rectangle to be drawn @param arcWidth the diameter of corners in
   *          the x axis @param arcHeight the diameter of corners in the y axis
   */
  public void drawRoundRectangle( int x, int y, int width, int height,
                  int arcWidth, int arcHeight ) {
    gc.drawRoundRectangle( x, y, width, height, arcWidth, arcHeight );
  }

  /**
   * Draws the specified string.
   * 
   * @param string the string to be drawn @param x the x coordinate of the upper
   *          left corner @param y the y coordinate of the upper left corner
   */
  public void drawString( String string, int x, int y ) {
    // Unlike drawText, drawString does not process tab or line delimiter characters.
    gc.drawString( string, x, y );
  }

  /**
   * Draws the specified string.
   * 
   * @param string the string to be drawn @param x the x coordinate of the upper
   *          left corner @param y the y coordinate of the upper left corner @param
   *          isTransparent draw transparently @see
   *          org.eclipse.swt.graphics.GC#drawString (String,int,int,boolean)
   */
  public void drawString( String string, int x, int y, boolean isTransparent ) {
    gc.drawString( string, x, y, isTransparent );
  }

  /**
   * Draws the specified text at the specified x and y coordinates
   * 
   * @param text the text to be drawn @param x the x coordinate to draw at @param
   *          y the y coordinate to draw at
   */
  public void drawText( String text, int x, int y ) {
    // drawText expands tabs and line delimiters.
    gc.drawText( text, x, y );
  }

  /**
   * Draws the specified text at the specified x and y coordinates.
   * 
   * @param text the text to be drawn @param x the x coordinate to draw at @param
   *          y the y coordinate to draw at @param isTransparent draw
   *          transparently
   */
  public void drawText( String text, int x, int y, boolean isTransparent ) {
    gc.drawText( text, x, y, isTransparent );
  }

  /**
   * Draws the specified text at the specified x and y coordinates.
   * 
   * @param text the text to be drawn @param x the x coordinate to draw at @param
   *          y the y coordinate to draw at @param flags the drawing flags
   */
  public void drawText( String text, int x, int y, int flags ) {
    // The flags are SWT.DRAW_* values.
    gc.drawText( text, x, y, flags );
  }

  /**
   * Draws the filled in arc of rect x, y, width and height according to the
   * specified angles
   * 
   * @param x the x coordinate of the top left ellipse @param y the y coordinate
   *          of the top left of the ellipse @param width the width of the
   *          ellipse to draw @param height the height of the ellipse to draw
   *          @param startAngle the start angle @param arcAngle the delta Angle
   */
  public void fillArc( int x, int y, int width, int height, int startAngle,
             int arcAngle ) {
    gc.fillArc( x, y, width, height, startAngle, arcAngle );
  }

  /**
   * Fills the specified rectangle with a gradient
   * 
   * @param x the x coordinate of the upper left corner of the rect. to be filled
   * @param y the y coordinate of the upper left corner of the rect. to be filled
   * @param width the width of the rectangle to be filled @param height the height
   *          of the rectangle to be filled @param vertical whether the gradient
   *          is vertical
   */
  public void fillGradientRectangle( int x, int y, int width, int height,
                     boolean vertical ) {
    // The gradient runs from the GC's foreground color to its background color.
    gc.fillGradientRectangle( x, y, width, height, vertical );
  }

  /**
   * Draws the filled in oval of rect x, y, width and height
   * 
   * @param x the x coordinate of the top left ellipse @param y the y coordinate
   *          of the top left of the ellipse @param width the width of the
   *          ellipse to draw @param height the height of the ellipse to draw
   */
  public void fillOval( int x, int y, int width, int height ) {
    gc.fillOval( x, y, width, height );
  }

  /**
   * fills the polygon specified by the array of int in the following order x1,
   * y1, x2, y2, ... xn, yn With the last point being connected automatically
   * with the first one. The area is filled with the current gc's background.
   * 
   * @param pointArray the array of coordinates for the polygon to be filled
   */
  public void fillPolygon( int[] pointArray ) {
    // This fills with the GC's current background color.
    gc.fillPolygon( pointArray );
  }

  /**
   * fills the specified rectangle with the background color set for the gc.
   * 
   * @param x the x coordinate of the upper left corner of the rect. to be
   *          filled @param y the y coordinate of the upper left corner of the
   *          rect. to be filled @param width the width of the rectangle to be
   *          filled @param height the height of the rectangle to be filled
   */
  public void fillRectangle( int x, int y, int width, int height ) {
    gc.fillRectangle( x, y, width, height );
  }

  /**
   * Fills the specified rectangle with the background color set for the gc.
   * 
   * @param rect the object containing the parameters of the rect. to be filled
   */
  public void fillRectangle( velsato.util.display.Rectangle rect ) {
    gc.fillRectangle( rect.x, rect.y, rect.width, rect.height );
  }

  /*
   * @see velsato.util.display.IGraphics#fillRoundRectangle(int, int, int, int, int, int)
   */
  public void fillRoundRectangle( int x, int y, int width, int height,
                  int arcWidth, int arcHeight ) {
    gc.fillRoundRectangle( x, y, width, height, arcWidth, arcHeight );
  }

  /*
   * @see velsato.util.display.IGraphics#getAdvanceWidth(char)
   */
  public int getAdvanceWidth( char ch ) {
    // The advance width includes the spacing up to the next character. getCharWidth below does not
    // include it.
    return gc.getAdvanceWidth( ch );
  }

  /**
   * returns the current background color used for filling shapes.
   * 
   * @return the current background color object
   */
  public velsato.util.display.Color getBackground() {
    // The color is copied into a local Color, so the caller holds no SWT resource.
    org.eclipse.swt.graphics.Color swtColor = gc.getBackground();
    velsato.util.display.Color localColor = new velsato.util.display.Color(
                    swtColor.getRed(), swtColor.getGreen(),
                    swtColor.getBlue() );
    swtColor.dispose();
    return localColor;
  }

  /*
   * @see velsato.util.display.IGraphics#getCharWidth(char)
   */
  public int getCharWidth( char ch ) {
    return gc.getCharWidth( ch );
  }

  /*
   * @see velsato.util.display.IGraphics#getClipping()
   */
  public velsato.util.display.Rectangle getClipping() {
    // retrieve the SWT object
    org.eclipse.swt.graphics.Rectangle swtRect = gc.getClipping();
    // now wrap the retrieved information to the local object
    velsato.util.display.Rectangle localRect 
      = new velsato.util.display.Rectangle( swtRect.x, swtRect.y,
        swtRect.width, swtRect.height );

    return localRect;
  }

  /*
   * @see velsato.util.display.IGraphics#getForeground
   */
  public velsato.util.display.Color getForeground() {
    org.eclipse.swt.graphics.Color swtColor = gc.getForeground();
    velsato.util.display.Color localColor = new velsato.util.display.Color(
                    swtColor.getRed(), swtColor.getGreen(),
                    swtColor.getBlue() );
    swtColor.dispose();
    return localColor;
  }

  /*
   * @see velsato.util.display.IGraphics#getLineStyle()
   */
  public int getLineStyle() {
    // wrap the call to SWT method and return the appropriate value
    return gc.getLineStyle();
  }

  /*
   * @see velsato.util.display.IGraphics#getLineWidth()
   */
  public int getLineWidth() {
    // wrap the call to SWT method and return the appropriate value
    return gc.getLineWidth();
  }

  /*
   * @see velsato.util.display.IGraphics#getStyle()
   */
  public int getStyle() {
    // wrap the call to SWT method and return the appropriate value
    return gc.getStyle();
  }

  /*
   * @see velsato.util.display.IGraphics#getXORMode()
   */
  public boolean getXORMode() {
    // wrap the call to SWT method and return the appropriate value
    return gc.getXORMode();
  }

  /*
   * @see velsato.util.display.IGraphics#isClipped()
   */
  public boolean isClipped() {
    // wrap the call to SWT method and return the appropriate value
    return gc.isClipped();
  }

  /*
   * @see velsato.util.display.IGraphics#isDisposed()
   */
  public boolean isDisposed() {
    // wrap the call to SWT method and return the appropriate value
    return gc.isDisposed();
  }

  /*
   * @see velsato.util.display.IGraphics#setBackground(velsato.util.display.Color)
   */
  public void setBackground( velsato.util.display.Color color ) {
    // Every call allocates a new native color. The previously owned one is released here, and the
    // last one is released in dispose(). A null color throws a NullPointerException.
    if( background != null && !background.isDisposed() )
      background.dispose();
    
    // create a native SWT color object
    Color swtColor 
      = new Color( Display.getDefault(), color.red, color.green, color.blue );
    // set the previously created object as a GC background
    gc.setBackground( swtColor );
    // The color is remembered so that the next call or dispose() can release it.
    background = swtColor;
  }

  /*
   * @see velsato.util.display.IGraphics#setClipping(int, int, int, int)
   */
  public void setClipping( int x, int y, int width, int height ) {
    // wrap the call to SWT method
    gc.setClipping( x, y, width, height );
  }

  /*
   * @see velsato.util.display.IGraphics#setClipping(velsato.util.display.Rectangle)
   */
  public void setClipping( velsato.util.display.Rectangle clippingArea ) {
    // wrap the call to SWT method
    gc.setClipping( clippingArea.x, clippingArea.y, clippingArea.width,
            clippingArea.height );
  }

  /*
   * @see velsato.util.display.IGraphics#setForeground(velsato.util.display.Color)
   */
  public void setForeground( velsato.util.display.Color color ) {
    // Same ownership rule as setBackground: the previous owned color is released, and a new one is
    // allocated per call.
    if( foreground != null && !foreground.isDisposed() )
      foreground.dispose();
     
    // create a native SWT color object
    Color swtColor 
      = new Color( Display.getDefault(), color.red, color.green, color.blue );
    // set the previously created object as a GC foreground
    gc.setForeground( swtColor );
    // The color is remembered so that the next call or dispose() can release it.
    this.foreground = swtColor;
  }

  /*
   * @see velsato.util.display.IGraphics#setLineStyle(int)
   */
  public void setLineStyle( int lineStyle ) {
    // wrap the call to SWT method
    gc.setLineStyle( lineStyle );
  }

  /*
   * @see velsato.util.display.IGraphics#setLineWidth(int)
   */
  public void setLineWidth( int width ) {
    // wrap the call to SWT method
    gc.setLineWidth( width );
  }

  /*
   * @see velsato.util.display.IGraphics#stringExtent(java.lang.String)
   */
  public velsato.util.display.Point stringExtent( String str ) {
    // wrap the call to SWT method
    org.eclipse.swt.graphics.Point swtPoint = gc.stringExtent( str );
    // prepare the return value object
    velsato.util.display.Point localPoint 
      = new velsato.util.display.Point( swtPoint.x, swtPoint.y );
    // stringExtent ignores tabs and line delimiters.
    return localPoint;
  }

  /*
   * @see velsato.util.display.IGraphics#textExtent(java.lang.String)
   */
  public velsato.util.display.Point textExtent( String str ) {
    // wrap the call to SWT method
    org.eclipse.swt.graphics.Point swtPoint = gc.textExtent( str );
    // prepare the return value object
    velsato.util.display.Point localPoint 
      = new velsato.util.display.Point( swtPoint.x, swtPoint.y );
    // textExtent measures tabs and line delimiters the way drawText renders them.
    return localPoint;
  }

  /*
   * @see velsato.util.display.IGraphics#textExtent(java.lang.String, int)
   */
  public velsato.util.display.Point textExtent( String str, int flags ) {
    // wrap the call to SWT method
    org.eclipse.swt.graphics.Point swtPoint = gc.textExtent( str, flags );
    // prepare the return value object
    return new velsato.util.display.Point( swtPoint.x, swtPoint.y );
  }

}
