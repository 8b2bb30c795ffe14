/*
 * Reads SVG-like drawing elements from an unmarshalling context into shape objects, one element
 * per unmarshal call. unmarshal dispatches on the current element name and fills either the passed
 * object or a new one. It then applies the shared stroke and fill attributes through
 * unmarshalCommonAttributes and moves the context past the element's end tag. Groups call
 * unmarshal again for each child, and a stack of font sizes carries the size set by enclosing
 * groups down to text elements.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public final class ShapeUnmarshaller {
    public static ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.util.drawing.shapes");

    /**
     * Namespace used for every attribute lookup; element names are matched in the namespace the
     * context reports for the current element.
     */
    private String namespace;

    /**
     * Font sizes in effect. The bottom entry is the default 8 pushed by the constructor, and each
     * pop below follows a push made under the same test, so that entry stays in place.
     */
    private Stack fontSizeStack;

    /**
     * The namespace may be null, which is what the no-argument constructor passes.
     */
    public ShapeUnmarshaller(String s, int i) {
        fontSizeStack = new Stack();
        namespace = s;
        fontSizeStack.push(new Float(8F));
    }

    public ShapeUnmarshaller() {
        this(null, 0);
    }

    /**
     * Parses the element at the current position. A null obj gives a new shape, and an object of
     * the element's class is filled in place; any other object raises XMLException, and text
     * elements accept only null. An unrecognised element name returns null without moving the
     * context, so the caller must skip that element.
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext iunmarshallingcontext) throws XMLException {
        String s = iunmarshallingcontext.getElementNamespace();
        if(iunmarshallingcontext.isAt(s, "arc")) {
            EmptyShape emptyshape;
            if(obj == null)
                emptyshape = new EmptyShape();
            else
            if(obj instanceof EmptyShape)
                emptyshape = (EmptyShape)obj;
            else
                throw new XMLException("Invalid object type for unmarshaller");
            iunmarshallingcontext.attributeFloat(namespace, "cx");
            iunmarshallingcontext.attributeFloat(namespace, "cy");
            iunmarshallingcontext.attributeFloat(namespace, "rx");
            iunmarshallingcontext.attributeFloat(namespace, "ry");
            iunmarshallingcontext.attributeFloat(namespace, "start");
            iunmarshallingcontext.attributeFloat(namespace, "length");
            resources.getString("shape.arc");
            unmarshalCommonAttributes(emptyshape, iunmarshallingcontext);
            iunmarshallingcontext.parsePastEndTag(s, "arc");
            return emptyshape;
        }
        if(iunmarshallingcontext.isAt(s, "circle")) {
            FloatRectangle floatrectangle;
            if(obj == null)
                floatrectangle = new FloatRectangle();
            else
            if(obj instanceof FloatRectangle)
                floatrectangle = (FloatRectangle)obj;
            else
                throw new XMLException("Invalid object type for unmarshaller");
            
            // Circle stores centre and radius rather than edges: cx 10, cy 20 and r 5 give left
            // 10, top 20, right 5 and bottom 5.
            floatrectangle.left = iunmarshallingcontext.attributeFloat(namespace, "cx");
            floatrectangle.top = iunmarshallingcontext.attributeFloat(namespace, "cy");
            floatrectangle.right = iunmarshallingcontext.attributeFloat(namespace, "r");
            floatrectangle.bottom = floatrectangle.right;
            resources.getString("shape.circle");
            unmarshalCommonAttributes(floatrectangle, iunmarshallingcontext);
            iunmarshallingcontext.parsePastEndTag(s, "circle");
            return floatrectangle;
        }
        if(iunmarshallingcontext.isAt(s, "ellipse")) {
            FloatRectangle floatrectangle1;
            if(obj == null)
                floatrectangle1 = new FloatRectangle();
            else
            if(obj instanceof FloatRectangle)
                floatrectangle1 = (FloatRectangle)obj;
            else
                throw new XMLException("Invalid object type for unmarshaller");
            // Ellipse uses the same layout, with separate radii in right and bottom.
            floatrectangle1.left = iunmarshallingcontext.attributeFloat(namespace, "cx");
            floatrectangle1.top = iunmarshallingcontext.attributeFloat(namespace, "cy");
            floatrectangle1.right = iunmarshallingcontext.attributeFloat(namespace, "rx");
            floatrectangle1.bottom = iunmarshallingcontext.attributeFloat(namespace, "ry");
            resources.getString("shape.ellipse");
            unmarshalCommonAttributes(floatrectangle1, iunmarshallingcontext);
            iunmarshallingcontext.parsePastEndTag(s, "ellipse");
            return floatrectangle1;
        }
        if(iunmarshallingcontext.isAt(s, "g")) {
            GroupShape groupshape;
            if(obj == null) {
                groupshape = new GroupShape();
            } else {
                if(!(obj instanceof GroupShape))
                    throw new XMLException("Invalid object type for unmarshaller");
                groupshape = (GroupShape)obj;
            }
            resources.getString("shape.group");
            float f6;
            // Only values above -1 are pushed, so a missing attribute (default -1) keeps the
            // enclosing size; the same test below decides the pop, which keeps the stack balanced.
            if((f6 = iunmarshallingcontext.attributeFloat(namespace, "font-size", -1F)) > -1F)
                fontSizeStack.push(new Float(f6));
            unmarshalCommonAttributes(groupshape, iunmarshallingcontext);
            List arraylist;
            iunmarshallingcontext.parsePastStartTag(s, "g");
            // Each child is read recursively. An unknown child returns null and is skipped whole,
            // so the loop moves on to the next element. The cast holds because every shape
            // returned here is also accepted by unmarshalCommonAttributes as a LayoutBox.
            for(arraylist = new ArrayList(); !iunmarshallingcontext.isEnd();) {
                LayoutBox layoutbox;
                if((layoutbox = (LayoutBox)unmarshal(null, iunmarshallingcontext)) != null)
                    arraylist.add(layoutbox);
                else
                    iunmarshallingcontext.parsePastElement(iunmarshallingcontext.getElementNamespace(), iunmarshallingcontext.getName());
            }

            if(f6 > -1F)
                fontSizeStack.pop();
            // An empty group leaves shapeList as it was, which for a reused object may be an
            // earlier list.
            if(!arraylist.isEmpty())
                groupshape.shapeList = arraylist;
            iunmarshallingcontext.parsePastEndTag(s, "g");
            return groupshape;
        }
        if(iunmarshallingcontext.isAt(s, "image")) {
            LabeledBounds labeledbounds;
            if(obj == null)
                labeledbounds = new LabeledBounds();
            else
            if(obj instanceof LabeledBounds)
                labeledbounds = (LabeledBounds)obj;
            else
                throw new XMLException("Invalid object type for unmarshaller");
            // Image keeps x and y in left and top and the width and height themselves in right and
            // bottom, with the href text in label.
            labeledbounds.left = iunmarshallingcontext.attributeFloat(namespace, "x");
            labeledbounds.top = iunmarshallingcontext.attributeFloat(namespace, "y");
            labeledbounds.right = iunmarshallingcontext.attributeFloat(namespace, "width");
            labeledbounds.bottom = iunmarshallingcontext.attributeFloat(namespace, "height");
            labeledbounds.label = iunmarshallingcontext.attributeText(namespace, "href");
            resources.getString("shape.image");
            unmarshalCommonAttributes(labeledbounds, iunmarshallingcontext);
            iunmarshallingcontext.parsePastEndTag(s, "image");
            return labeledbounds;
        }
        if(iunmarshallingcontext.isAt(s, "line")) {
            PolylineShape polylineshape;
            if(obj == null)
                polylineshape = new PolylineShape();
            else
            if(obj instanceof PolylineShape)
                polylineshape = (PolylineShape)obj;
            else
                throw new XMLException("Invalid object type for unmarshaller");
            // A line becomes a two-point point array holding x1, y1, x2 and y2 in that order.
            polylineshape.points = new float[4];
            polylineshape.points[0] = iunmarshallingcontext.attributeFloat(namespace, "x1");
            polylineshape.points[1] = iunmarshallingcontext.attributeFloat(namespace, "y1");
            polylineshape.points[2] = iunmarshallingcontext.attributeFloat(namespace, "x2");
            polylineshape.points[3] = iunmarshallingcontext.attributeFloat(namespace, "y2");
            resources.getString("shape.poly");
            unmarshalCommonAttributes(polylineshape, iunmarshallingcontext);
            iunmarshallingcontext.parsePastEndTag(s, "line");
            return polylineshape;
        }
        if(iunmarshallingcontext.isAt(s, "polygon")) {
            PolylineShape polylineshape1;
            if(obj == null)
                polylineshape1 = new PolylineShape();
            else
            if(obj instanceof PolylineShape)
                polylineshape1 = (PolylineShape)obj;
            else
                throw new XMLException("Invalid object type for unmarshaller");
            // FloatArrayParser turns the points text into a float array; polygon and polyline
            // differ here only in the element name.
            polylineshape1.points = FloatArrayParser.parse(iunmarshallingcontext.attributeText(namespace, "points"));
            resources.getString("shape.poly");
            unmarshalCommonAttributes(polylineshape1, iunmarshallingcontext);
            iunmarshallingcontext.parsePastEndTag(s, "polygon");
            return polylineshape1;
        }
        if(iunmarshallingcontext.isAt(s, "polyline")) {
            PolylineShape polylineshape2;
            if(obj == null)
                polylineshape2 = new PolylineShape();
            else
            if(obj instanceof PolylineShape)
                polylineshape2 = (PolylineShape)obj;
            else
                throw new XMLException("Invalid object type for unmarshaller");
            polylineshape2.points = FloatArrayParser.parse(iunmarshallingcontext.attributeText(namespace, "points"));
            resources.getString("shape.poly");
            unmarshalCommonAttributes(polylineshape2, iunmarshallingcontext);
            iunmarshallingcontext.parsePastEndTag(s, "polyline");
            return polylineshape2;
        }
        if(iunmarshallingcontext.isAt(s, "rect")) {
            Bounds bounds1;
            if(obj == null)
                bounds1 = new Bounds();
            else
            if(obj instanceof Bounds)
                bounds1 = (Bounds)obj;
            else
                throw new XMLException("Invalid object type for unmarshaller");
            // As for image, right and bottom hold width and height; the corner radii rx and ry
            // default to 0.
            bounds1.left = iunmarshallingcontext.attributeFloat(namespace, "x");
            bounds1.top = iunmarshallingcontext.attributeFloat(namespace, "y");
            bounds1.right = iunmarshallingcontext.attributeFloat(namespace, "width");
            bounds1.bottom = iunmarshallingcontext.attributeFloat(namespace, "height");
            iunmarshallingcontext.attributeFloat(namespace, "rx", 0.0F);
            iunmarshallingcontext.attributeFloat(namespace, "ry", 0.0F);
            resources.getString("shape.rect");
            unmarshalCommonAttributes(bounds1, iunmarshallingcontext);
            iunmarshallingcontext.parsePastEndTag(s, "rect");
            return bounds1;
        }
        if(iunmarshallingcontext.isAt(s, "text")) {
            // Text elements are always built new, so any passed object is rejected.
            if(obj != null)
                throw new XMLException("Invalid object type for unmarshaller");
            TextShape textshape = new TextShape();
            textshape.x = iunmarshallingcontext.attributeFloat(namespace, "x");
            textshape.y = iunmarshallingcontext.attributeFloat(namespace, "y");
            textshape.width = iunmarshallingcontext.attributeFloat(namespace, "width", -1F);
            float f7;
            if((f7 = iunmarshallingcontext.attributeFloat(namespace, "font-size", -1F)) > -1F)
                fontSizeStack.push(new Float(f7));
            // Without a height attribute the height is the font size in effect: the element's own
            // font-size, or else the nearest enclosing group's, or else 8. For example, text
            // inside a g with font-size 12 and without its own font-size or height gets height 12.
            textshape.height = iunmarshallingcontext.attributeFloat(namespace, "height", ((Float)fontSizeStack.peek()).floatValue());
            if(f7 > -1F)
                fontSizeStack.pop();
            textshape.text = iunmarshallingcontext.attributeText(namespace, "text", null);
            resources.getString("shape.text");
            unmarshalCommonAttributes(textshape, iunmarshallingcontext);
            // When there is no text attribute, the text is the element's character content, read
            // after moving past the start tag.
            if(textshape.text == null) {
                iunmarshallingcontext.parsePastStartTag(s, "text");
                textshape.text = iunmarshallingcontext.accumulateText();
            }
            iunmarshallingcontext.parsePastEndTag(s, "text");
            return textshape;
        } else {
            return null;
        }
    }

    /**
     * Applies the presentation attributes shared by all shapes. The stroke colour defaults to
     * black, stroke-width to 1 and stroke-opacity to 0. Fill sets target only when the attribute
     * is present, so a reused shape keeps its previous fill.
     */
    private void unmarshalCommonAttributes(LayoutBox layoutbox, IUnmarshallingContext iunmarshallingcontext) throws XMLException {
        iunmarshallingcontext.attributeText(namespace, "name", null);
        String s;
        if((s = iunmarshallingcontext.attributeText(namespace, "stroke", null)) != null)
            layoutbox.anchor = ColorParser.parseColor(s);
        else
            layoutbox.anchor = new Color2(0, 0, 0);
        layoutbox.mode = iunmarshallingcontext.attributeInt(namespace, "stroke-width", 1);
        if((s = iunmarshallingcontext.attributeText(namespace, "stroke-linecap", null)) != null)
            LineCap.parse(s);
        layoutbox.scale = iunmarshallingcontext.attributeFloat(namespace, "stroke-opacity", 0.0F);
        if((s = iunmarshallingcontext.attributeText(namespace, "fill", null)) != null)
            layoutbox.target = ColorParser.parseColor(s);
        // fill-opacity defaults to 1 and is capped at 1, so 1.5 becomes 1.0; values below 0 are
        // not raised.
        layoutbox.offset = Math.min(1.0F, iunmarshallingcontext.attributeFloat(namespace, "fill-opacity", 1.0F));
    }
}
