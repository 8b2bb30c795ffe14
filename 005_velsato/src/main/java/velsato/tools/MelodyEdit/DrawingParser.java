/*
 * Reads one drawing element into a GraphicsElement. It checks the start tag and steps past it,
 * then hands each child to one ShapeParser until the end tag. Non-null shapes are kept and the end
 * tag is consumed.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.List;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Parses a {@code <drawing>} tag in xml files.
 * 
 */
public final class DrawingParser {

	private String tagName;
	private int index;

	public DrawingParser() {
		this(null,0);
	}
	public DrawingParser(String tagName,int index) {
		this.tagName = tagName;
		this.index=index;
	}

	public final GraphicsElement parse(GraphicsElement result,IUnmarshallingContext c) throws XMLException {

		if (result == null) {
			result = new GraphicsElement();
		}

		if (!c.isAt(tagName, "drawing")) {
			c.throwStartTagNameError(tagName, "drawing");
		}
		c.parsePastStartTag(tagName,"drawing");

		ShapeParser parser = new ShapeParser(tagName,index);
		List shapeList = new ArrayList();

		// Each pass depends on ShapeParser consuming one child element; a null result is dropped
		// rather than stored.
		while (!c.isEnd()) {
			AbstractShape shape = (AbstractShape)parser.parse(null, c);
			if (shape != null) {
				shapeList.add(shape);
			}
		}

		// Replaces any shapes list the passed-in element already held.
		result.shapes = shapeList;

		c.parsePastEndTag(tagName, "drawing");

		return result;
	}


}
