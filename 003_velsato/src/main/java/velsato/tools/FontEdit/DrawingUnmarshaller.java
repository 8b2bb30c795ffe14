/*
 * Reads a drawing element from an unmarshalling context into a DrawingData, creating one when null
 * is passed. Each child element goes to a DrawingItemParser built with the same tag name and
 * index, and the non-null items it returns are collected in order.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.List;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public final class DrawingUnmarshaller {
	private String tagName;
	private int index;

	public DrawingUnmarshaller() {
		this(null, 0);
	}

	public DrawingUnmarshaller(String tagName, int index) {
		this.tagName = tagName;
		this.index = index;
	}

	public final DrawingData parseDrawing(DrawingData d,
			IUnmarshallingContext context) throws XMLException {
		if (d == null) {
			d = new DrawingData();
		}
		// The context must be on the drawing start tag; otherwise the context's start tag error
		// call is made.
		if (!context.isAt(tagName, "drawing")) {
			context.throwStartTagNameError(tagName, "drawing");
		}
		context.parsePastStartTag(tagName, "drawing");
		DrawingItemParser u = new DrawingItemParser(tagName, index);
		List<DrawingItem> l = new ArrayList<>();
		while (!context.isEnd()) {
			DrawingItem x;
			if ((x = (DrawingItem) u.parse(null, context)) != null) {
				l.add(x);
			}
		}
		// The new list replaces any items that a passed-in DrawingData already held.
		d.items = l;
		context.parsePastEndTag(tagName, "drawing");
		return d;
	}
}
