/*
 * Converts a PropertyTree to and from XML: each tree node becomes a properties element and each
 * key an entry element. marshal writes a node's child nodes first, then its entries, recursing
 * once per child. unmarshal reads properties and entry elements in any order until another element
 * appears, recursing into nested nodes. A String value travels as a value attribute, and a List as
 * value child elements whose text is read back as strings.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Marshals and unmarshals a PropertyTree as nested "properties" elements
 * holding "entry" elements. An entry value is either a string attribute
 * or a list of "value" elements.
 */
public final class PreferencesMarshaller {

	/**
	 * Unmarshalling matches by namespace name (null here), while marshalling writes by index 0;
	 * both use tagName for the outer element.
	 */
	private String namespaceName = null;
	private int namespaceIndex = 0;
	private String tagName = "properties";

	public final void marshal(final Object obj, final IMarshallingContext ctx) throws XMLException {
		if (!(obj instanceof PropertyTree)) {
			throw new XMLException("Invalid object type for marshaller");
		}
		final PropertyTree properties = (PropertyTree)obj;
		// An empty node produces no element at all, so it is missing after a round trip.
		if (properties.isEmpty()) {
			return;
		}
		if (properties.getParent() == null) {
			ctx.startTagAttributes(namespaceIndex, tagName).closeStartContent();
		} else {
			// nested node: write its name as attribute
			ctx.startTagAttributes(namespaceIndex, tagName);
			ctx.attribute(namespaceIndex, "node", properties.getName());
			ctx.closeStartContent();
		}
		// next, write all children
		final List nodes = properties.getNodes();
		for (final Iterator it = nodes.iterator(); it.hasNext(); ) {
			marshal(it.next(), ctx);
		}
		//  Write key/value pairs
		for (final Iterator i =
			properties.entrySet().iterator(); i.hasNext(); ) {
			final Map.Entry entry = (Map.Entry)i.next();
			ctx.startTagAttributes(namespaceIndex, "entry");
			ctx.attribute(namespaceIndex, "key", entry.getKey().toString());
			final Object value = entry.getValue();
			// Key a with value "x" becomes an empty entry with key and value attributes; a List
			// ["1","2"] becomes an entry with two value children. Any other type throws after the
			// entry's start tag and key are written.
			if (value instanceof String) { // write just
				ctx.attribute(namespaceIndex, "value", value.toString());
				ctx.closeStartEmpty();
			} else if (value instanceof List) { // write list
				ctx.closeStartContent();
				for (final Iterator listIter =
					((List)value).iterator(); listIter.hasNext(); ) {
					final Object listEntry = listIter.next();
					ctx.startTag(namespaceIndex, "value");
					ctx.writeContent(listEntry.toString());
					ctx.endTag(namespaceIndex, "value");
				}
				ctx.endTag(namespaceIndex, "entry");
			} else {
				throw new XMLException(
					"Invalid object type for value in preferences map");
			}
		}
		ctx.endTag(namespaceIndex, tagName);
	}

	public final Object unmarshal(final Object obj, final IUnmarshallingContext ictx) throws XMLException {
		final PropertyTree properties;
		// A null target gets a fresh tree; if the reader is not at tagName, the tree comes back
		// unchanged.
		if (obj == null) {
			properties = new PropertyTree();
		} else if (obj instanceof PropertyTree) {
			properties = (PropertyTree)obj;
		} else {
			throw new XMLException("Invalid object type for unmarshaller");
		}
		if (ictx.isAt(namespaceName, tagName)) {
			ictx.parsePastStartTag(namespaceName, tagName);
			while (ictx.isAt(namespaceName, "properties")
				|| ictx.isAt(namespaceName, "entry")) {
				if (ictx.isAt(namespaceName, "properties")) {
					final String path = ictx.attributeText(namespaceName, "node", null);
					final Object node = properties.getProperties(path, null);
					unmarshal(node, ictx);
				} else if (ictx.isAt(namespaceName, "entry")) {
					String path = ictx.attributeText(namespaceName, "key", null);
					if (path == null) {
						ictx.throwException("Undefined key in preferences map");
					}
					// The value attribute is read before the start tag is consumed, and its
					// absence is what marks the entry as a list.
					final Object value = ictx.attributeText(namespaceName, "value", null);
					// parse key/value pairs
					ictx.parsePastStartTag(namespaceName, "entry");
					// An entry with no value children yields an empty list, matching how an empty
					// List is written.
					if (value == null) {
						// read list strings
						final List list = new ArrayList();
						while (ictx.isAt(namespaceName, "value")) {
							ictx.parsePastStartTag(namespaceName, "value");
							list.add(ictx.getText());
							ictx.parsePastEndTag(namespaceName, "value");
						}
						properties.put(path, list);
					} else {
						properties.put(path, value);
					}
					ictx.parsePastEndTag(namespaceName, "entry");
				}
			}
			ictx.parsePastEndTag(namespaceName, tagName);
		}
		return properties;
	}
}
