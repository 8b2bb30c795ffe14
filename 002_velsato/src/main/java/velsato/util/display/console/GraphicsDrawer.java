package velsato.util.display.console;

import java.util.Iterator;

import velsato.util.display.IGraphicsDrawer;
import velsato.util.drawing.Drawing;
import velsato.util.drawing.shapes.AbstractShape;
import velsato.util.drawing.shapes.Ellipse;
import velsato.util.drawing.shapes.Image;
import velsato.util.drawing.shapes.Poly;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;

//***************************************
/**
 * This is a console implementation fo a <a>IGraphicsDrawer</a>. It writes to
 * console what it would draw.
 *  
 */
public class GraphicsDrawer implements IGraphicsDrawer {
    //***********************************************************************
    /**
     * Method to draw an <a>velsato.util.drawing.Drawing</a>.
	 * 
	 * @param drawing
	 *            <a>velsato.util.drawing.Drawing</a> to draw
	 */
    public void draw(Drawing drawing) {
        Iterator I = drawing.getShapeList().iterator();
        Object shape;

        // The header line is printed even when the drawing holds no shapes.
        System.out.println("PinoutDrawing");
        while (I.hasNext()) {
            shape = I.next();
            System.out.print("  Shape ");
            // A shape of any other type still gets the "  Shape " prefix and the closing newline,
            // but no details.
            if (shape instanceof Rect)
                drawRect((Rect) shape);
            else if (shape instanceof Ellipse)
                drawEllipse((Ellipse) shape);
            else if (shape instanceof Poly)
                drawPolyline((Poly) shape);
            else if (shape instanceof Image)
                drawImage((Image) shape);
            else if (shape instanceof Text)
                drawText((Text) shape);
            System.out.println();
        }
    }
    //***********************************************************************
    /**
     * Draw the shape specifics.
     */
    public void drawAbstractShape(AbstractShape shape) {
        // ORing the three channels gives zero only for rgb(0,0,0), so a missing or black stroke is
        // left out.
        if (shape.stroke != null
            && (shape.stroke.r | shape.stroke.g | shape.stroke.b) != 0)
            System.out.print(" stroke=rgb("
                + shape.stroke.r
                + ","
                + shape.stroke.g
                + ","
                + shape.stroke.b
                + ")");	

        // Only values that differ from width 1 and opacity 1.0 are printed; those two count as
        // defaults here.
        if (shape.strokeWidth != 1)
            System.out.print(" stroke-width=" + shape.strokeWidth);
        if (shape.strokeOpacity != 1.0f)
            System.out.print(" stroke-opacity=" + shape.strokeOpacity);

        // As with the stroke, a missing or black fill is not printed.
        if (shape.fill != null
            && (shape.fill.r | shape.fill.g | shape.fill.b) != 0)
            System.out.print(" fill=rgb("
                + shape.fill.r
                + ","
                + shape.fill.g
                + ","
                + shape.fill.b
                + ")");
        if (shape.fillOpacity != 1.0f)
            System.out.print(" fill-opacity=" + shape.fillOpacity);
    }
    //***********************************************************************
    /**
     * Print the rectangle to the console.
	 * 
	 * @param rect
	 *            the rectangle which is to draw
	 */
    public void drawRect(Rect rect) {
        System.out.print(
            "Rect: x="
                + rect.x
                + " y="
                + rect.y
                + " width="
                + rect.width
                + " height="
                + rect.height);
        drawAbstractShape(rect);
    }
    //***********************************************************************
    /**
     * Print the ellipse to the console.
	 * 
	 * @param ellipse
	 *            the ellipse which is to draw
	 */
    public void drawEllipse(Ellipse ellipse) {
        System.out.print(
            "Ellipse: cx="
                + ellipse.cx
                + " cy="
                + ellipse.cy
                + " rx="
                + ellipse.rx
                + " ry="
                + ellipse.ry);
        drawAbstractShape(ellipse);
    }
    //***********************************************************************
    /**
     * Print the polyline to the console.
	 * 
	 * @param poly
	 *            the polyline which is to draw
	 */
    public void drawPolyline(Poly poly) {
        System.out.print("Poly: ");
        // Each pass reads two entries as an x,y pair: once through the inner i++ and once through
        // the loop's own i++. The array length must therefore be even. For example, {1,2,3,4}
        // prints "1,2 3,4".
        for (int i = 0; i < poly.points.length; i++) {
            // A space separates pairs, but none goes before the first pair.
            if (i > 0)
                System.out.print(" ");
            System.out.print(poly.points[i++] + "," + poly.points[i]);
        }
        drawAbstractShape(poly);
    }
    //***********************************************************************
    /**
     * Print the text to the console.
	 * 
	 * @param text
	 *            the text which is to draw
	 */
    public void drawText(Text text) {
        System.out.print(
            "Text: x="
                + text.x
                + " y="
                + text.y
                + " width="
                + text.width
                + " height="
                + text.height);
        // The text is quoted so that leading and trailing spaces show in the output.
        System.out.print(" text=\""+text.text+"\"");
        drawAbstractShape(text);
    }
    //***********************************************************************
    /**
     * Print the image to the console.
	 * 
	 * @param image
	 *            the image which is to draw
	 */
    public void drawImage(Image image) {
        System.out.print("Image: ");
        System.out.print(
            "x="
                + image.x
                + " y="
                + image.y
                + " width="
                + image.width
                + " height="
                + image.height);
        System.out.print(" href=\""+image.href+"\"");    
    }
}
//***************************************
