/*
 * Prints a plain-text listing of a GraphicsElement's shapes to standard output, one line per
 * shape. draw picks a print method from each shape's type. Every method except drawImage then
 * calls drawAbstractShape, which appends only the style attributes that differ from their
 * defaults.
 */
package velsato.util.display.console;

import java.util.Iterator;

import velsato.tools.MelodyEdit.AbstractShape;
import velsato.tools.MelodyEdit.EllipseShape;
import velsato.tools.MelodyEdit.FloatArrayHolder;
import velsato.tools.MelodyEdit.FloatMargins;
import velsato.tools.MelodyEdit.FloatRect;
import velsato.tools.MelodyEdit.GraphicsElement;
import velsato.tools.MelodyEdit.Placement;
import velsato.util.display.IGraphicsDrawer;

public class GraphicsDrawer implements IGraphicsDrawer {

  public void draw(GraphicsElement ge) {
    Iterator it = ge.shapes.iterator();
    System.out.println("PinoutDrawing");
    for (; it.hasNext();) {
      Object shape = it.next();
      System.out.print("  Shape ");
      // The first matching type in this order decides how the shape is printed; a shape that
      // matches none prints just "Shape" and the line break.
      if (shape instanceof FloatMargins) drawRect((FloatMargins) shape);
      else if (shape instanceof EllipseShape) drawEllipse((EllipseShape) shape);
      else if (shape instanceof FloatArrayHolder) drawPolyline((FloatArrayHolder) shape);
      else if (shape instanceof FloatRect) drawImage((FloatRect) shape);
      else if (shape instanceof Placement) drawText((Placement) shape);
      System.out.println();
    }
  }

  public void drawAbstractShape(AbstractShape s) {
    // A color is printed only when its left, top and right components are not all zero, and these
    // components appear as red, green and blue. Widths and opacities are printed only when they
    // are not 1.
    if (s.stroke != null && (s.stroke.left | s.stroke.top | s.stroke.right) != 0)
      System.out.print(" stroke=rgb(" + s.stroke.left + "," + s.stroke.top + "," + s.stroke.right + ")");
    if (s.strokeWidth != 1)
      System.out.print(" stroke-width=" + s.strokeWidth);
    if (s.strokeOpacity != 1)
      System.out.print(" stroke-opacity=" + s.strokeOpacity);
    if (s.fill != null && (s.fill.left | s.fill.top | s.fill.right) != 0)
      System.out.print(" fill=rgb(" + s.fill.left + "," + s.fill.top + "," + s.fill.right + ")");
    if (s.fillOpacity != 1)
      System.out.print(" fill-opacity=" + s.fillOpacity);
  }

  public void drawRect(FloatMargins r) {
    System.out.print("Rect: x=" + r.left + " y=" + r.top + " width=" + r.right + " height=" + r.bottom);
    drawAbstractShape(r);
  }

  public void drawEllipse(EllipseShape e) {
    System.out.print("Ellipse: cx=" + e.cx + " cy=" + e.cy + " rx=" + e.rx + " ry=" + e.ry);
    drawAbstractShape(e);
  }

  public void drawPolyline(FloatArrayHolder p) {
    System.out.print("Poly: ");
    for (int i = 0; i < p.values.length; i++) {
      if (i > 0)
        System.out.print(" ");
      // values holds flattened x,y pairs, and i advances twice per pass, so 1,2,3,4 prints as "1,2
      // 3,4".
      System.out.print(p.values[i++] + "," + p.values[i]);
    }
    drawAbstractShape(p);
  }

  public void drawText(Placement s) {
    System.out.print("Text: x=" + s.originX + " y=" + s.originY + " width=" + s.scaleX + " height=" + s.scaleY);
    System.out.print(" text=\"" + s.label + "\"");
    drawAbstractShape(s);
  }

  public void drawImage(FloatRect i) {
    System.out.print("Image: ");
    System.out.print("x=" + i.x + " y=" + i.y + " width=" + i.width + " height=" + i.height);
    // No style attributes are printed for images.
    System.out.print(" href=\"" + i.text + "\"");
  }

}
