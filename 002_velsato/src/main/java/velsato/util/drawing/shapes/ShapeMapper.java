package velsato.util.drawing.shapes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import velsato.util.drawing.FloatRectangle;
import velsato.util.drawing.ShapeBoundingVisitor;
import velsato.util.drawing.ShapeTranslateVisitor;
import velsato.util.drawing.attributes.Color;
import velsato.util.drawing.attributes.ColorConverter;
import velsato.util.drawing.attributes.CoordinatesConverter;
import velsato.util.drawing.attributes.LinecapConverter;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.JiBXMarshallingContext;
import velsato.util.xml.JiBXUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * This class allows to (un)marshal shapes to XML.
 */
public class ShapeMapper {

    /**
     * The resource bundle used for the ShapeMapper class.
     */
    public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.drawing.shapes");

    // element names
    private static final String SVG_ELEMENT_NAME   = "svg";
    private static final String DEFS_ELEMENT_NAME   = "defs";
    private static final String DESC_ELEMENT_NAME   = "desc";
    private static final String ARC_ELEMENT_NAME   = "arc";
    private static final String CIRCLE_ELEMENT_NAME   = "circle";
    private static final String ELLIPSE_ELEMENT_NAME   = "ellipse";
    private static final String GROUP_ELEMENT_NAME   = "g";
    private static final String IMAGE_ELEMENT_NAME   = "image";
    private static final String LINE_ELEMENT_NAME = "line";
    private static final String POLYGON_ELEMENT_NAME = "polygon";
    private static final String POLYLINE_ELEMENT_NAME = "polyline";
    private static final String RECT_ELEMENT_NAME = "rect";
    private static final String TEXT_ELEMENT_NAME = "text";

    // attribute names
    private static final String NAME_ATTRIBUTE_NAME        = "name";
    private static final String STROKE_ATTRIBUTE_NAME      = "stroke";
    private static final String STROKEWIDTH_ATTRIBUTE_NAME = "stroke-width";
    private static final String STROKELINECAP_ATTRIBUTE_NAME = "stroke-linecap";
    private static final String STROKEOPACITY_ATTRIBUTE_NAME = "stroke-opacity";
    private static final String FILL_ATTRIBUTE_NAME        = "fill";
    private static final String FILLOPACITY_ATTRIBUTE_NAME  = "fill-opacity";
    private static final String X_ATTRIBUTE_NAME = "x";
    private static final String Y_ATTRIBUTE_NAME = "y";
    private static final String X1_ATTRIBUTE_NAME = "x1";
    private static final String Y1_ATTRIBUTE_NAME = "y1";
    private static final String X2_ATTRIBUTE_NAME = "x2";
    private static final String Y2_ATTRIBUTE_NAME = "y2";
    private static final String CX_ATTRIBUTE_NAME = "cx";
    private static final String CY_ATTRIBUTE_NAME = "cy";
    private static final String RX_ATTRIBUTE_NAME = "rx";
    private static final String RY_ATTRIBUTE_NAME = "ry";
    private static final String R_ATTRIBUTE_NAME  = "r";
    private static final String WIDTH_ATTRIBUTE_NAME  = "width";
    private static final String HEIGHT_ATTRIBUTE_NAME = "height";
    private static final String START_ATTRIBUTE_NAME = "start";
    private static final String LENGTH_ATTRIBUTE_NAME = "length";
    private static final String FONTSIZE_ATTRIBUTE_NAME = "font-size";
    private static final String REF_ATTRIBUTE_NAME = "href";
    private static final String POINTS_ATTRIBUTE_NAME = "points";
    private static final String TEXT_ATTRIBUTE_NAME = "text";

    /**
     * Indent width for the copy-paste output.
     */
    private static final int COPYPASTE_OUTPUT_INDENT = 2;
    /**
     * Used for both writing and reading copy-paste data.
     */
    private static final String COPYPASTE_OUTPUT_ENCODING = "UTF-8";

    public static final String COPYPASTE_ELEMENT_NAME  = "copypaste";

    /**
     * Font-size stack for the unmarshal pass. Its bottom entry is the base size 8, pushed by each
     * constructor. Group, svg and text elements that carry font-size push on entry and pop after
     * their content, so peek() is the nearest enclosing font-size.
     */
    private Stack m_defaultFontSize = new Stack();

    private String m_uri;
    private int    m_index;

    /**
     * Default constructor for a ShapeMapper which initializes the internal
     * namespace URI and the index to <code>null</code> and <code>0</code>
     * respectively.
     */
    public ShapeMapper() {
        m_uri = null;
        m_index = 0;
        // Base font size used when no enclosing element sets font-size.
        m_defaultFontSize.push(new Float(8));
    }

    /**
     * ShapeMapper which puts the given parameters to the matching internal
     * variables.
     *
     * @param uri  the namespace URI for the actual shape element.
     * @param index  the index for the actual shape element.
     */
    public ShapeMapper(String uri, int index) {
        m_uri = uri;
        m_index = index;
        // Base font size used when no enclosing element sets font-size.
        m_defaultFontSize.push(new Float(8));
    }

    /**
     * Check if a given namespace is an extension.
     *
     * @param nsIndex  the index of a namespace to check.
     * @return <code>false</code>
     */
    public boolean isExtension(int nsIndex) {
        // No namespace is treated as an extension.
        return false;
    }

    /**
     * The marshaller for every shape.
     * This marshaller differentiates between the shape type and calls the
     * intended marshaller for the shape.
     *
     * @param o  the AbstractShape Object to marshal.
     * @param ctx  the IMarshallingContext used for this operation.
     *
     * @exception XMLException
     */
    public void marshal(Object o, IMarshallingContext ctx) throws XMLException {

        if (o instanceof Arc) {
            Arc s = (Arc)o;

            // output start of tag, then attributes for superclass (assuming
            //   there are any), then finish start tag
            ctx.startTagAttributes(m_index, ARC_ELEMENT_NAME);
            ctx.attribute(m_index, CX_ATTRIBUTE_NAME, "" + s.x);
            ctx.attribute(m_index, CY_ATTRIBUTE_NAME, "" + s.y);
            // An arc's width and height are stored as rx and ry; the unmarshal side maps them back
            // the same way.
            ctx.attribute(m_index, RX_ATTRIBUTE_NAME, "" + s.width);
            ctx.attribute(m_index, RY_ATTRIBUTE_NAME, "" + s.height);
            ctx.attribute(m_index, START_ATTRIBUTE_NAME, "" + s.start);
            ctx.attribute(m_index, LENGTH_ATTRIBUTE_NAME, "" + s.length);
            marshalDefaultSettings(s, ctx);
            ctx.closeStartEmpty();
        } else if (o instanceof Ellipse) {
            Ellipse s = (Ellipse)o;

            // use circle for equal rx/ry
            if (s.isCircle()) {
                ctx.startTagAttributes(m_index, CIRCLE_ELEMENT_NAME);
                ctx.attribute(m_index, CX_ATTRIBUTE_NAME, "" + s.cx);
                ctx.attribute(m_index, CY_ATTRIBUTE_NAME, "" + s.cy);
                ctx.attribute(m_index, R_ATTRIBUTE_NAME, "" + s.rx);
            } else {
                ctx.startTagAttributes(m_index, ELLIPSE_ELEMENT_NAME);
                ctx.attribute(m_index, CX_ATTRIBUTE_NAME, "" + s.cx);
                ctx.attribute(m_index, CY_ATTRIBUTE_NAME, "" + s.cy);
                ctx.attribute(m_index, RX_ATTRIBUTE_NAME, "" + s.rx);
                ctx.attribute(m_index, RY_ATTRIBUTE_NAME, "" + s.ry);
            }
            marshalDefaultSettings(s, ctx);
            ctx.closeStartEmpty();
        } else if (o instanceof Group) {
            Group s = (Group)o;

            ctx.startTagAttributes(m_index, GROUP_ELEMENT_NAME);
            marshalDefaultSettings(s, ctx);
            // Groups need an open start tag because children follow, unlike the empty elements of
            // the other shapes.
            ctx.closeStartContent();
            // output child list, if any
            if (s.hasShapeList()) {
                for(int i = 0; i < s.shapeList.size(); i++) {
                    // Recursion handles nested groups. A child of any other type makes the whole
                    // call throw XMLException.
                    marshal((AbstractShape)s.shapeList.get(i), ctx);
                }
            }
            // output end tag
            ctx.endTag(m_index, GROUP_ELEMENT_NAME);
        } else if (o instanceof Image) {
            Image s = (Image)o;

            // output start of tag, then attributes for superclass (assuming
            //   there are any), then finish start tag
            ctx.startTagAttributes(m_index, IMAGE_ELEMENT_NAME);
            ctx.attribute(m_index, X_ATTRIBUTE_NAME , "" + s.x);
            ctx.attribute(m_index, Y_ATTRIBUTE_NAME , "" + s.y);
            ctx.attribute(m_index, WIDTH_ATTRIBUTE_NAME, "" + s.width);
            ctx.attribute(m_index, HEIGHT_ATTRIBUTE_NAME, "" + s.height);
            ctx.attribute(m_index, REF_ATTRIBUTE_NAME, "" + s.href);
            marshalDefaultSettings(s, ctx);
            ctx.closeStartEmpty();
        } else if (o instanceof Poly) {
            Poly s = (Poly)o;

            // use line element for two-point polys
            if (s.isLine()) {
                ctx.startTagAttributes(m_index, LINE_ELEMENT_NAME);
                ctx.attribute(m_index, X1_ATTRIBUTE_NAME, "" + s.points[0]);
                ctx.attribute(m_index, Y1_ATTRIBUTE_NAME, "" + s.points[1]);
                ctx.attribute(m_index, X2_ATTRIBUTE_NAME, "" + s.points[2]);
                ctx.attribute(m_index, Y2_ATTRIBUTE_NAME, "" + s.points[3]);
            }
            // other polylines use list of point coordinates
            else if (s.isPolygon()) {
                ctx.startTagAttributes(m_index, POLYGON_ELEMENT_NAME);
                ctx.attribute(m_index, POINTS_ATTRIBUTE_NAME,
                    CoordinatesConverter.serializeCoordinates(s.points));
            }
            else {
                ctx.startTagAttributes(m_index, POLYLINE_ELEMENT_NAME);
                ctx.attribute(m_index, POINTS_ATTRIBUTE_NAME,
                    CoordinatesConverter.serializeCoordinates(s.points));
            }
            marshalDefaultSettings(s, ctx);
            ctx.closeStartEmpty();
        } else if (o instanceof Rect) {
            Rect s = (Rect)o;

            // output start of tag, then attributes for superclass (assuming
            //   there are any), then finish start tag
            ctx.startTagAttributes(m_index, RECT_ELEMENT_NAME);
            ctx.attribute(m_index, X_ATTRIBUTE_NAME , "" + s.x);
            ctx.attribute(m_index, Y_ATTRIBUTE_NAME , "" + s.y);
            ctx.attribute(m_index, WIDTH_ATTRIBUTE_NAME, "" + s.width);
            ctx.attribute(m_index, HEIGHT_ATTRIBUTE_NAME, "" + s.height);
            // rx and ry are written as a pair unless both are 0; the reader defaults each to 0.
            if (s.rx != 0 || s.ry != 0) {
                ctx.attribute(m_index, RX_ATTRIBUTE_NAME, "" + s.rx);
                ctx.attribute(m_index, RY_ATTRIBUTE_NAME, "" + s.ry);
            }
            marshalDefaultSettings(s, ctx);
            ctx.closeStartEmpty();
        } else if (o instanceof Text) {
            Text s = (Text)o;

            // output start of tag, then attributes for superclass (assuming
            //   there are any), then finish start tag
            ctx.startTagAttributes(m_index, TEXT_ELEMENT_NAME);
            ctx.attribute(m_index, X_ATTRIBUTE_NAME , "" + s.x);
            ctx.attribute(m_index, Y_ATTRIBUTE_NAME , "" + s.y);
            ctx.attribute(m_index, WIDTH_ATTRIBUTE_NAME, "" + s.width);
            ctx.attribute(m_index, HEIGHT_ATTRIBUTE_NAME, "" + s.height);
            // Written as an attribute, so the reader takes it from the attribute rather than the
            // element body.
            ctx.attribute(m_index, TEXT_ATTRIBUTE_NAME, s.text);
            marshalDefaultSettings(s, ctx);
            ctx.closeStartEmpty();
        } else {
            // Only the shape types above are accepted.
            throw new XMLException("Invalid object type for marshaller");
        }
    }

    /**
     * Marshals some default settings (mainly from AbstractShape).
     *
     * @param s  the actual AbstractShape to marshal the default settings for.
     * @param ctx  the IMarshallingContext used for this operation.
     *
     * @exception XMLException
     */
    private void marshalDefaultSettings(AbstractShape s,
                                        IMarshallingContext ctx)
    throws XMLException {
        // output attribute values
        if (s.name != null) {
            ctx.attribute(m_index, NAME_ATTRIBUTE_NAME, s.name);
        }
        if (s.stroke != null) {
            ctx.attribute(m_index, STROKE_ATTRIBUTE_NAME,
                ColorConverter.serializeColor(s.stroke));
        }
        // Zero values are not written, so the reader's defaults apply on the way back.
        if (s.strokeWidth != 0) {
            ctx.attribute(m_index, STROKEWIDTH_ATTRIBUTE_NAME, new Integer(s.strokeWidth));
        }
        if (s.strokeLinecap != 0) {
            ctx.attribute(m_index, STROKELINECAP_ATTRIBUTE_NAME,
                LinecapConverter.serializeLinecap(s.strokeLinecap));
        }
        if (s.strokeOpacity != 0) {
            ctx.attribute(m_index, STROKEOPACITY_ATTRIBUTE_NAME, "" + s.strokeOpacity);
        }
        if (s.fill != null) {
            ctx.attribute(m_index, FILL_ATTRIBUTE_NAME,
                ColorConverter.serializeColor(s.fill));
        }
        // Only fill opacity below 1 is written, floored at 0; for example, -0.5 is written as 0.0.
        if (s.fillOpacity < 1.0f) {
            ctx.attribute(m_index, FILLOPACITY_ATTRIBUTE_NAME,
                "" + Math.max(0.0f, s.fillOpacity));
        }
    }

    /**
     * Check if the given element is present at this point of (un)marshalling.
     *
     * @param ctx Unmarshalling context
     * @return <code>true</code> if at a point of unmarshalling where this
     *         mapping will succeed.
     * @exception XMLException if a problem with the XML input stream
     *            is found.
     */
    public boolean isPresent(IUnmarshallingContext ctx) throws XMLException {

        // Only shape elements count as present; svg, defs, desc and copypaste are handled by the
        // copy-paste readers.
        if ( ctx.isAt(m_uri, ARC_ELEMENT_NAME) ||
             ctx.isAt(m_uri, CIRCLE_ELEMENT_NAME) ||
             ctx.isAt(m_uri, ELLIPSE_ELEMENT_NAME) ||
             ctx.isAt(m_uri, GROUP_ELEMENT_NAME) ||
             ctx.isAt(m_uri, IMAGE_ELEMENT_NAME) ||
             ctx.isAt(m_uri, LINE_ELEMENT_NAME) ||
             ctx.isAt(m_uri, POLYLINE_ELEMENT_NAME) ||
             ctx.isAt(m_uri, POLYGON_ELEMENT_NAME) ||
             ctx.isAt(m_uri, RECT_ELEMENT_NAME) ||
             ctx.isAt(m_uri, TEXT_ELEMENT_NAME) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The unmarshaller for every shape.
     * This unmarshaller differentiates between the shape type and calls the
     * intended unmarshaller for the shape.
     *
     * @param o  the AbstractShape Object to unmarshal.
     * @param ctx  the IUnmarshallingContext used for this operation.
     *
     * @exception XMLException
     */
    public Object unmarshal(Object o, IUnmarshallingContext ctx) throws XMLException {

        // Elements are matched in the namespace of the current element, while attributes are read
        // with m_uri.
        String uri = ctx.getElementNamespace();

        if (ctx.isAt(uri, ARC_ELEMENT_NAME)) {
            // create and fill new object, if necessary
            Arc s;
            if (o == null) {
                s = new Arc();
            } 
            else if (o instanceof Arc) {
                s = (Arc)o;
            }
            else {
                throw new XMLException("Invalid object type for unmarshaller");
            }

            s.x = ctx.attributeFloat(m_uri, CX_ATTRIBUTE_NAME);
            s.y = ctx.attributeFloat(m_uri, CY_ATTRIBUTE_NAME);
            // An arc keeps rx and ry in width and height, mirroring the marshal side.
            s.width = ctx.attributeFloat(m_uri, RX_ATTRIBUTE_NAME);
            s.height = ctx.attributeFloat(m_uri, RY_ATTRIBUTE_NAME);
            s.start = ctx.attributeFloat(m_uri, START_ATTRIBUTE_NAME);
            s.length = ctx.attributeFloat(m_uri, LENGTH_ATTRIBUTE_NAME);
            // This default name stays unless the element carries a name attribute.
            s.name = m_resourceBundle.getString("shape.arc");
            unmarshalDefaultSettings(s, ctx);

            // advance to end of element
            ctx.parsePastEndTag(uri, ARC_ELEMENT_NAME);
            return s;

        } else if (ctx.isAt(uri, CIRCLE_ELEMENT_NAME)) {
            // create and fill new object, if necessary
            Ellipse s;
            if (o == null) {
                s = new Ellipse();
            } 
            else if (o instanceof Ellipse) {
                s = (Ellipse)o;
            } 
            else {
                throw new XMLException("Invalid object type for unmarshaller");
            }

            // convert circle to equal radii
            s.cx = ctx.attributeFloat(m_uri, CX_ATTRIBUTE_NAME);
            s.cy = ctx.attributeFloat(m_uri, CY_ATTRIBUTE_NAME);
            s.rx = ctx.attributeFloat(m_uri, R_ATTRIBUTE_NAME);
            // A circle is stored as an ellipse with equal radii.
            s.ry = s.rx;
            s.name = m_resourceBundle.getString("shape.circle");
            unmarshalDefaultSettings(s, ctx);

            // advance to end of element
            ctx.parsePastEndTag(uri, CIRCLE_ELEMENT_NAME);
            return s;

        } else if (ctx.isAt(uri, ELLIPSE_ELEMENT_NAME)) {
            // create and fill new object, if necessary
            Ellipse s;
            if (o == null) {
                s = new Ellipse();
            } 
            else if (o instanceof Ellipse) {
                s = (Ellipse)o;
            } 
            else {
                throw new XMLException("Invalid object type for unmarshaller");
            }

            s.cx = ctx.attributeFloat(m_uri, CX_ATTRIBUTE_NAME);
            s.cy = ctx.attributeFloat(m_uri, CY_ATTRIBUTE_NAME);
            s.rx = ctx.attributeFloat(m_uri, RX_ATTRIBUTE_NAME);
            s.ry = ctx.attributeFloat(m_uri, RY_ATTRIBUTE_NAME);
            s.name = m_resourceBundle.getString("shape.ellipse");
            unmarshalDefaultSettings(s, ctx);

            // advance to end of element
            ctx.parsePastEndTag(uri, ELLIPSE_ELEMENT_NAME);
            return s;

        } else if (ctx.isAt(uri, GROUP_ELEMENT_NAME)) {
            // create and fill new object, if necessary
            Group s;
            if (o == null) {
                s = new Group();
            } 
            else if (o instanceof Group) {
                s = (Group)o;
            }
            else {
                throw new XMLException("Invalid object type for unmarshaller");
            }

            s.name = m_resourceBundle.getString("shape.group");

            float fontSize;

            // The push happens before the children are read so nested text inherits this size. The
            // matching pop below is keyed on the same fontSize > -1 test.
            if ((fontSize = ctx.attributeFloat(m_uri, FONTSIZE_ATTRIBUTE_NAME, -1)) > -1)
                m_defaultFontSize.push(new Float(fontSize));

            unmarshalDefaultSettings(s, ctx);

            // advance past group element
            ctx.parsePastStartTag(uri, GROUP_ELEMENT_NAME);

            // recursively unmarshal shape elements
            List slist = new ArrayList();
            // Children are read until the group's end tag; null results are dropped.
            while(!ctx.isEnd()) {
                AbstractShape shape = (AbstractShape)unmarshal(null, ctx);
                if (shape != null) {
                    slist.add(shape);
                }
                else {
                    // step over the unknown element
                    ctx.parsePastElement(ctx.getElementNamespace(), ctx.getName());
                }
            }

            if (fontSize > -1)
                m_defaultFontSize.pop();

            // fill shape list if anything was added
            if (!slist.isEmpty()) {
                // An empty group leaves shapeList untouched: null on a new Group, or the previous
                // list on a reused one.
                s.shapeList = slist;
            }

            // advance to end of element
            ctx.parsePastEndTag(uri, GROUP_ELEMENT_NAME);
            return s;

        } else if (ctx.isAt(uri, IMAGE_ELEMENT_NAME)) {
            // create and fill new object, if necessary
            Image s;
            if (o == null) {
                s = new Image();
            } 
            else if (o instanceof Image) {
                s = (Image)o;
            }
            else {
                throw new XMLException("Invalid object type for unmarshaller");
            }

            s.x = ctx.attributeFloat(m_uri, X_ATTRIBUTE_NAME);
            s.y = ctx.attributeFloat(m_uri, Y_ATTRIBUTE_NAME);
            s.width = ctx.attributeFloat(m_uri, WIDTH_ATTRIBUTE_NAME);
            s.height = ctx.attributeFloat(m_uri, HEIGHT_ATTRIBUTE_NAME);
            s.href = ctx.attributeText(m_uri, REF_ATTRIBUTE_NAME);
            s.name = m_resourceBundle.getString("shape.image");
            unmarshalDefaultSettings(s, ctx);

            // advance to end of element
            ctx.parsePastEndTag(uri, IMAGE_ELEMENT_NAME);
            return s;

        } else if (ctx.isAt(uri, LINE_ELEMENT_NAME)) {
            // create and fill new object, if necessary
            Poly s;
            if (o == null) {
                s = new Poly();
            } 
            else if (o instanceof Poly) {
                s = (Poly)o;
            }
            else {
                throw new XMLException("Invalid object type for unmarshaller");
            }

            // unmarshal line data
            s.points = new float[4];
            s.points[0] = ctx.attributeFloat(m_uri, X1_ATTRIBUTE_NAME);
            s.points[1] = ctx.attributeFloat(m_uri, Y1_ATTRIBUTE_NAME);
            s.points[2] = ctx.attributeFloat(m_uri, X2_ATTRIBUTE_NAME);
            s.points[3] = ctx.attributeFloat(m_uri, Y2_ATTRIBUTE_NAME);

            // get default settings
            s.name = m_resourceBundle.getString("shape.poly");
            unmarshalDefaultSettings(s, ctx);

            // advance to end of element
            ctx.parsePastEndTag(uri, LINE_ELEMENT_NAME);
            return s;

        } else if (ctx.isAt(uri, POLYGON_ELEMENT_NAME)) {
            // create and fill new object, if necessary
            Poly s;
            if (o == null) {
                s = new Poly();
            } 
            else if (o instanceof Poly) {
                s = (Poly)o;
            }
            else {
                throw new XMLException("Invalid object type for unmarshaller");
            }
            s.points = CoordinatesConverter.deserializeCoordinates(ctx.attributeText(m_uri, POINTS_ATTRIBUTE_NAME));
            s.name = m_resourceBundle.getString("shape.poly");
            unmarshalDefaultSettings(s, ctx);

            // advance to end of element
            ctx.parsePastEndTag(uri, POLYGON_ELEMENT_NAME);
            return s;

        } else if (ctx.isAt(uri, POLYLINE_ELEMENT_NAME)) {
            // create and fill new object, if necessary
            Poly s;
            if (o == null) {
                s = new Poly();
            } 
            else if (o instanceof Poly) {
                s = (Poly)o;
            }
            else {
                throw new XMLException("Invalid object type for unmarshaller");
            }
            s.points = CoordinatesConverter.deserializeCoordinates(ctx.attributeText(m_uri, POINTS_ATTRIBUTE_NAME));
            s.name = m_resourceBundle.getString("shape.poly");
            unmarshalDefaultSettings(s, ctx);

            // advance to end of element
            ctx.parsePastEndTag(uri, POLYLINE_ELEMENT_NAME);
            return s;

        } else if (ctx.isAt(uri, RECT_ELEMENT_NAME)) {
            // create and fill new object, if necessary
            Rect s;
            if (o == null) {
                s = new Rect();
            } 
            else if (o instanceof Rect) {
                s = (Rect)o;
            }
            else {
                throw new XMLException("Invalid object type for unmarshaller");
            }
            s.x = ctx.attributeFloat(m_uri, X_ATTRIBUTE_NAME);
            s.y = ctx.attributeFloat(m_uri, Y_ATTRIBUTE_NAME);
            s.width = ctx.attributeFloat(m_uri, WIDTH_ATTRIBUTE_NAME);
            s.height = ctx.attributeFloat(m_uri, HEIGHT_ATTRIBUTE_NAME);
            // rx and ry are optional and default to 0, which the writer omits.
            s.rx = ctx.attributeFloat(m_uri, RX_ATTRIBUTE_NAME, 0);
            s.ry = ctx.attributeFloat(m_uri, RY_ATTRIBUTE_NAME, 0);
            s.name = m_resourceBundle.getString("shape.rect");
            unmarshalDefaultSettings(s, ctx);

            // advance to end of element
            ctx.parsePastEndTag(uri, RECT_ELEMENT_NAME);
            return s;

        } else if (ctx.isAt(uri, TEXT_ELEMENT_NAME)) {
            // create and fill new object, if necessary
            Text s;
            // Only a fresh Text is built. Any object passed in, even a Text, raises XMLException.
            if (o == null) {
                s = new Text();
            } 
            else {
                throw new XMLException("Invalid object type for unmarshaller");
            }

            s.x = ctx.attributeFloat(m_uri, X_ATTRIBUTE_NAME);
            s.y = ctx.attributeFloat(m_uri, Y_ATTRIBUTE_NAME);
            // An absent width reads as -1.
            s.width = ctx.attributeFloat(m_uri, WIDTH_ATTRIBUTE_NAME, -1);

            float fontSize;

            // -1 marks an absent font-size, so any value of -1 or below counts as absent. It is
            // pushed only so the peek below sees it, and popped right after, so it never reaches
            // later siblings.
            if ((fontSize = ctx.attributeFloat(m_uri, FONTSIZE_ATTRIBUTE_NAME, -1)) > -1)
              m_defaultFontSize.push(new Float(fontSize));

            // Height falls back to the font-size in scope: the element's own, else the nearest
            // enclosing group or svg, else 8. For example, a text without height or font-size
            // inside a group with font-size 12 gets height 12.
            s.height = ctx.attributeFloat(m_uri, HEIGHT_ATTRIBUTE_NAME,((Float)m_defaultFontSize.peek()).floatValue());

            if (fontSize > -1)
              m_defaultFontSize.pop();

            s.text = ctx.attributeText(m_uri, TEXT_ATTRIBUTE_NAME, null);
            s.name = m_resourceBundle.getString("shape.text");
            unmarshalDefaultSettings(s, ctx);

            // A text attribute takes precedence. Otherwise the element body is the text, which
            // needs the start tag consumed before accumulateText.
            if(s.text == null) {
                ctx.parsePastStartTag(uri, TEXT_ELEMENT_NAME);
                s.text = ctx.accumulateText();
            }

            // advance to end of element
            ctx.parsePastEndTag(uri, TEXT_ELEMENT_NAME);
            return s;

        } else {
            // Unknown elements return null without being consumed, so callers must step over them
            // themselves.
            return null;
        }
    }

    /**
     * Unmarshals some default settings (mainly from AbstractShape).
     *
     * @param s  the actual AbstractShape to unmarshal the default settings for.
     * @param ctx  the IUnmarshallingContext used for this operation.
     *
     * @exception XMLException
     */
    private void unmarshalDefaultSettings(AbstractShape s,
                                          IUnmarshallingContext ctx)
        throws XMLException {

        // always get name string
        String st;

        // The localized default name is set before this call, so a name attribute overrides it.
        st = ctx.attributeText(m_uri, NAME_ATTRIBUTE_NAME, null);
        if (st != null) {
            s.name = st;
        }

        // check for attributes
        st = ctx.attributeText(m_uri, STROKE_ATTRIBUTE_NAME, null);
        // A missing stroke becomes black, while a missing fill leaves the field as it was.
        if (st != null) {
            s.stroke = ColorConverter.deserializeColor(st);
        }
        else {
            s.stroke = new Color(0, 0, 0);
        }

        // An absent stroke-width reads as 1. The writer omits a width of 0, so 0 comes back as 1.
        s.strokeWidth = ctx.attributeInt(m_uri, STROKEWIDTH_ATTRIBUTE_NAME, 1);

        st = ctx.attributeText(m_uri, STROKELINECAP_ATTRIBUTE_NAME, null);
        if (st != null) {
            s.strokeLinecap = LinecapConverter.deserializeLinecap(st);
        }
        else {
            // An absent stroke-linecap reads as 1. The writer omits 0, so 0 comes back as 1.
            s.strokeLinecap = 1;
        }

        // An absent stroke-opacity reads as 0.0, which matches the writer omitting 0.
        s.strokeOpacity = ctx.attributeFloat(m_uri, STROKEOPACITY_ATTRIBUTE_NAME, 0.0f);

        st = ctx.attributeText(m_uri, FILL_ATTRIBUTE_NAME, null);
        if (st != null) {
            s.fill = ColorConverter.deserializeColor(st);
        }

        // Clamped to at most 1; for example, 1.7 is read as 1.0, and an absent value reads as 1.0.
        s.fillOpacity = Math.min(1.0f, ctx.attributeFloat(m_uri, FILLOPACITY_ATTRIBUTE_NAME, 1.0f));
    }

    /**
     * Write the given shape array as a copy&paste string.
     * Use the raw JiBX functions for that to avoid XML header markers.
     *
     * @param slist  the list with all shape to marshal.
     * @param ostream  The output stream to which the XML data is sent
     *
     * @exception XMLException
     * @see #unmarshalRawCopyPasteData
     */
    public void marshalRawCopyPasteData(List slist,
                                        ByteArrayOutputStream ostream)
        throws XMLException {

        // create namespace stacks
        String[] dflt = new String[] { AbstractShape.class.getName() };
        // The mapper class used when writing the shapes.
        String[] mppr = new String[] { ShapeMapper.class.getName() };
        // Namespace table indexed by m_index; the default constructor's index 0 selects the empty
        // namespace.
        String[] nstk = new String[] { "",
                                       "http://www.w3.org/XML/1998/namespace" };

        // allocate the marshalling context
        JiBXMarshallingContext mctx = new JiBXMarshallingContext(dflt, mppr, nstk);
        // set the options
        mctx.setIndent(COPYPASTE_OUTPUT_INDENT);

        // start the document
        mctx.setOutput(ostream, COPYPASTE_OUTPUT_ENCODING);

        // marshal all shapes
        for (int i = 0; i < slist.size(); i++) { 
            // No copypaste element is written around the shapes; the reader accepts input with or
            // without one.
            marshal((AbstractShape)slist.get(i), mctx);
        }

        // finish the document
        mctx.endDocument();
    }

    /**
     * Unmarshals a list of shapes from a given raw input stream.
     * Use the raw JiBX functions for that to avoid XML header problems.
     *
     * @param istream  The input stream from which the XML data is obtained
     *
     * @return  An array list that contains an instance of every shape
     *          that is contained in the input stream.
     *
     * @exception XMLException
     * @see #marshalRawCopyPasteData
     */
    public List unmarshalRawCopyPasteData(ByteArrayInputStream istream)
        throws XMLException {

        // create namespace and mapping stacks
        String[] dflt = new String[] { ShapeMapper.class.getName() };
        String[] nstk = new String[] { null };
        String[] pfix = new String[] { null };
        String[] sfix = new String[] { };

        // allocate the unmarshalling context
        JiBXUnmarshallingContext uctx = new JiBXUnmarshallingContext(1, dflt, nstk, pfix, sfix);
        // set the options
        uctx.setDocument(istream, COPYPASTE_OUTPUT_ENCODING);

        // parse the document
        List slist;
        // The copypaste wrapper is optional; without it the shapes are read from the current level
        // directly.
        if (uctx.isAt(m_uri, COPYPASTE_ELEMENT_NAME)) {
            uctx.parsePastStartTag(m_uri, COPYPASTE_ELEMENT_NAME);
            slist = unmarshalCopyPasteData(uctx);
            uctx.parsePastEndTag(m_uri, COPYPASTE_ELEMENT_NAME);
        }
        else {
            slist = unmarshalCopyPasteData(uctx);
        }

        return slist;
    }

    /**
     * Unmarshals the contents of a copypaste element.
     * 
     */
    private List unmarshalCopyPasteData(IUnmarshallingContext uctx)
        throws XMLException {

        ArrayList slist = new ArrayList();

        // The namespace of the first element is used to match every nested element.
        String uri = uctx.getElementNamespace();

        unmarshalSVGData(uctx, slist, uri);

        return slist;
    }

    /**
     * Unmarshals SVG elements into the given list. Nested svg elements become
     * groups moved to the origin; groups without an x attribute are flattened.
     * 
     */
    private void unmarshalSVGData(IUnmarshallingContext uctx,
                                  List slist,
                                  String uri)
        throws XMLException {

        // Nested svg elements are collected into a Group and shifted so their bounding box starts
        // at the origin. For example, shapes spanning x 40..90 and y 10..30 move by (-40, -10). An
        // svg with no recognised content adds nothing to the list.
        while(!uctx.isEnd()) {
            if (uctx.isAt(uri, SVG_ELEMENT_NAME)) {
                float fontSize;

                // Font-size is read with m_uri while the element is matched with the document's
                // uri.
                if ((fontSize =  uctx.attributeFloat(m_uri, FONTSIZE_ATTRIBUTE_NAME,-1)) > -1)
                  m_defaultFontSize.push(new Float(fontSize));

                uctx.parsePastStartTag(uri, SVG_ELEMENT_NAME);

                ArrayList inStore = new ArrayList();

                unmarshalSVGData(uctx, inStore, uri);

                ShapeBoundingVisitor boundingVisitor = new ShapeBoundingVisitor();

                // The bounding box covers all collected shapes, including nested groups.
                boundingVisitor.acceptWholeArray(inStore);

                FloatRectangle boundingRect = boundingVisitor.getRect();

                // move the contained shapes to the origin
                ShapeTranslateVisitor translate = new ShapeTranslateVisitor();
                translate.setTranslate(-boundingRect.x,-boundingRect.y);
                translate.acceptWholeArray(inStore);

                Group inGroup = new Group();
                // An empty svg adds no group, but its tag is still consumed below.
                if (!inStore.isEmpty()) {
                    inGroup.shapeList = inStore;
                    slist.add(inGroup);
                }
                if (fontSize > -1)
                  m_defaultFontSize.pop();

                uctx.parsePastEndTag(uri, SVG_ELEMENT_NAME);
            }
            else if (uctx.isAt(uri, DEFS_ELEMENT_NAME)) {
                // ignoring attributes
                uctx.parsePastEndTag(uri, DEFS_ELEMENT_NAME);
            }
            else if (uctx.isAt(uri, DESC_ELEMENT_NAME)) {
                // ignoring attributes
                uctx.parsePastEndTag(uri, DESC_ELEMENT_NAME);
            }
            else if (uctx.isAt(uri, GROUP_ELEMENT_NAME)) {
                // flatten out groups which have no x attribute
                boolean started = false;
                int fontSizeDepth = m_defaultFontSize.size();
                try {
                    // throws if the group has no x attribute
                    uctx.attributeFloat(uri, X_ATTRIBUTE_NAME);

                    Group gs = new Group();

                    gs.name = m_resourceBundle.getString("shape.group");

                    float fontSize;

                    // Push before reading the children so nested text inherits the size, and pop
                    // after them.
                    if ((fontSize =  uctx.attributeFloat(m_uri, FONTSIZE_ATTRIBUTE_NAME,-1)) > -1)
                      m_defaultFontSize.push(new Float(fontSize));

                    unmarshalDefaultSettings(gs, uctx);
                    uctx.parsePastStartTag(uri, GROUP_ELEMENT_NAME);
                    started = true;

                    ArrayList slistItem = new ArrayList();
                    // Each call reads siblings until it meets an end; this outer loop repeats
                    // while the group is not closed.
                    while(!uctx.isEnd()) {
                        unmarshalSVGData(uctx, slistItem, uri);
                    }

                    if (fontSize > -1)
                      m_defaultFontSize.pop();

                    // fill shape list if anything was added
                    if (!slistItem.isEmpty()) {
                        gs.shapeList = slistItem;
                    }

                    slist.add(gs);
                }
                catch (Exception e) {
                    m_defaultFontSize.setSize(fontSizeDepth);
                    if (started) {
                        if (e instanceof XMLException) {
                            throw (XMLException)e;
                        }
                        throw new XMLException(e.toString());
                    }
                    // plain 'g' - add its contents to the current list
                    uctx.parsePastStartTag(uri, GROUP_ELEMENT_NAME);
                    unmarshalSVGData(uctx, slist, uri);
                }
                uctx.parsePastEndTag(uri, GROUP_ELEMENT_NAME);
            } 
            else {
                // Anything not handled above goes to unmarshal. A null result means the element is
                // unknown and nothing of it has been consumed yet.
                AbstractShape s = (AbstractShape) unmarshal(null, uctx);
                if (s != null) {
                    slist.add(s);
                }
                else {
                    // no known shape found. Show error message for developers.
                    String name = uctx.getName();
                    System.out.println("Unknown shape: " + name);
                    // step over the unknown element
                    uctx.parsePastEndTag(uri, name);
                }
            }

            // An XMLException here ends this level's loop instead of propagating to the caller.
            try {
                // stop once the context can no longer be queried
                uctx.isEnd();
            }
            catch (XMLException e) { break; }
        }
    }
}
