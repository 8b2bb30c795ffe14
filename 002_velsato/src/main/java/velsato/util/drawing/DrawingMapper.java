package velsato.util.drawing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.drawing.shapes.AbstractShape;
import velsato.util.drawing.shapes.ShapeMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * The DrawingMapper class mappes drawings to xml-files.<br>
 * Regard DrawingMapper as a drawing binding
 */
public class DrawingMapper {

	/** Xml tagname of the drawing object */
	public static final String XML_ELEMENT_DRAWING = "drawing";


	/** The used xml namespace (for binding!) */
	private String uri;

	/** The used xml namespace index */
	private int namespaceIndex;

	public DrawingMapper() {
		// Null uri for reading and namespace index 0 for writing.
		this(null, 0);
	}

	public DrawingMapper(String uri, int namespaceIndex) {
		// uri is used when reading, namespaceIndex when writing; both are handed to every
		// ShapeMapper.
		this.uri = uri;
		this.namespaceIndex = namespaceIndex;
	}

	/**
	 * Marshals the drawing object to the xml-stream of the marshalling context
	 * @param drawing the Drawing object to marshal
	 * @param context the marshalling context
	 * @throws XMLException
	 */
	public void marshal(Drawing drawing, IMarshallingContext context) throws XMLException {			
		// <drawing> is written with no attributes; its start content is closed before any shape is
		// written.
		context.startTagAttributes(namespaceIndex, XML_ELEMENT_DRAWING);				
		context.closeStartContent();
		{
			// A drawing without a list still writes an empty <drawing>; reading it back yields an
			// empty list, not null.
			if (drawing.hasShapeList()) {
				ShapeMapper shapeMapper = new ShapeMapper(uri, namespaceIndex);
				List shapeList = drawing.getShapeList();
				Iterator iterator = shapeList.iterator();
				while (iterator.hasNext()) {
					AbstractShape shape = (AbstractShape)iterator.next();
					shapeMapper.marshal(shape, context);					
				}
			}
		} 
		context.endTag(namespaceIndex, XML_ELEMENT_DRAWING);
	}

	/**
	 * Unmarshals the drawing object from the xml-stream of the unmarshalling context
	 * @param drawing the Drawing object to unmarshal
	 * @param context the unmarshalling context
	 * @return the read drawing object (the given one, or a new one if it was null)
	 * @throws XMLException
	 */
	public Drawing unmarshal(Drawing drawing, IUnmarshallingContext context) throws XMLException{
		Drawing result = drawing;
		if (result == null) 
			result = new Drawing();

		// The stream must be positioned at <drawing>; anything else is reported through
		// throwStartTagNameError.
		if (!context.isAt(uri, XML_ELEMENT_DRAWING)) {
			context.throwStartTagNameError(uri, XML_ELEMENT_DRAWING);
		}
		context.parsePastStartTag(uri, XML_ELEMENT_DRAWING);
		ShapeMapper shapeMapper = new ShapeMapper(uri, namespaceIndex);
		// Temporary shape list
		List shapeList = new ArrayList();
		// Read all shapes from the stream
		while (!context.isEnd()) {				
			// ShapeMapper may return null for a child it does not map; those are dropped.
			AbstractShape shape = (AbstractShape)shapeMapper.unmarshal(null, context);
			if (shape != null) {
				shapeList.add(shape);
			}
			else {
				// step over the unknown element
				context.parsePastElement(context.getElementNamespace(), context.getName());
			}
		}
		// Replaces any list the passed drawing already had, even when the XML holds no shapes.
		result.setShapeList(shapeList);
		context.parsePastEndTag(uri, XML_ELEMENT_DRAWING);
		return result;
	}
}
