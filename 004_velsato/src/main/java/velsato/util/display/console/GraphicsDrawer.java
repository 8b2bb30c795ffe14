/*
 * Prints a text description of the shapes in an ItemContainer to standard output, one line per
 * item under a header line. draw picks a per-type printer by instanceof. Each printer writes the
 * geometry fields and then, except for images, the stroke and fill attributes from
 * drawAbstractShape.
 */
package velsato.util.display.console;

import java.util.Iterator;

import velsato.tools.PictureEdit.Bounds;
import velsato.tools.PictureEdit.FloatRectangle;
import velsato.tools.PictureEdit.ItemContainer;
import velsato.tools.PictureEdit.LabeledBounds;
import velsato.tools.PictureEdit.LayoutBox;
import velsato.tools.PictureEdit.PolylineShape;
import velsato.tools.PictureEdit.TextShape;
import velsato.util.display.IGraphicsDrawer;

public class GraphicsDrawer implements IGraphicsDrawer{

  public void draw( ItemContainer comp ){
    Iterator iter = comp.items.iterator();
    System.out.println( "PinoutDrawing" );
    while( iter.hasNext() ){
      Object each = iter.next();
      System.out.print( "  Shape " );
      // The tests run in this order and only the first match prints; an item of none of these
      // types still gets the "  Shape " prefix and an empty line.
      if( each instanceof Bounds ) drawRect( ((Bounds)each));
      else if( each instanceof FloatRectangle ) drawEllipse( ((FloatRectangle)each));
      else if( each instanceof PolylineShape ) drawPolyline( ((PolylineShape)each));
      else if( each instanceof LabeledBounds) drawImage( ((LabeledBounds)each));
      else if( each instanceof TextShape ) drawText( ((TextShape)each));
      System.out.println();
    }
  }

  /**
   * Prints the stroke and fill attributes of a shape.
   */
  public void drawAbstractShape( LayoutBox box ){
    // Colours are printed only when non-null and not all-zero, so black is omitted; for example,
    // anchor (255,0,0) adds " stroke=rgb(255,0,0)".
    if(( box.anchor != null )&&(( box.anchor.red | box.anchor.green | box.anchor.blue ) != 0 ))
      System.out.print(" stroke=rgb("+box.anchor.red+","+box.anchor.green+","+box.anchor.blue+")");
    // Width, stroke opacity and fill opacity are each printed only when they differ from 1.
    if( box.mode != 1 ) System.out.print(" stroke-width="+box.mode);
    if( box.scale != 1 ) System.out.print(" stroke-opacity="+box.scale);
    if(( box.target != null )&&(( box.target.red | box.target.green | box.target.blue ) != 0 ))
      System.out.print(" fill=rgb("+box.target.red+","+box.target.green+","+box.target.blue+")");
    if( box.offset != 1 ) System.out.print(" fill-opacity="+box.offset);
  }

  public void drawRect( Bounds rect ){
    // The right and bottom fields are printed under the labels width and height.
    System.out.print("Rect: x="+rect.left+" y="+rect.top+" width="+rect.right+" height="+rect.bottom);
    drawAbstractShape( rect );
  }
  public void drawEllipse( FloatRectangle ellipse ){
    System.out.print("Ellipse: cx="+ellipse.left+" cy="+ellipse.top+" rx="+ellipse.right+" ry="+ellipse.bottom);
    drawAbstractShape( ellipse );
  }
  public void drawPolyline( PolylineShape poly ){
    System.out.print("Poly: ");
    for( int i = 0; i < poly.points.length; i++ ){
      if( i > 0 ) System.out.print(" ");
      // Each pass consumes two entries, through the inner i++ plus the loop's own, so points
      // {1,2,3,4} print as "1,2 3,4".
      System.out.print(poly.points[i++]+","+poly.points[i]);
    }
    drawAbstractShape( poly );
  }
  public void drawText( TextShape text ){
    System.out.print("Text: x="+text.left+" y="+text.top+" width="+text.right+" height="+text.bottom+
      " text=\""+ text.text +"\"");
    drawAbstractShape( text );
  }
  /**
   * Unlike the other printers, this one does not call drawAbstractShape, so no stroke or fill
   * attributes appear.
   */
  public void drawImage( LabeledBounds image ){
    System.out.print("Image: ");
    System.out.print("x="+image.left+" y="+image.top+" width="+image.right+" height="+image.bottom+
      " href=\""+image.label +"\"");
  }
}
