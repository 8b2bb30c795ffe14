/*
 * Reads an element, by default tagged "interface", into a ComponentTable. Each "connector" child
 * becomes a NamedItem added with addItem. Each "property" child becomes a ModelLink stored with
 * putEntry, whose source wraps an optional nested value parsed by TypeParser. Any other child is
 * skipped. The context must be positioned on the start tag; the method consumes the element
 * through its end tag.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class ElementUnmarshaller {
	private String namespace;
	private String tagName;
	
	public ElementUnmarshaller() {
		namespace = null;
		tagName = "interface";
	}
	
	public ElementUnmarshaller(String namespace, int i, String tagName) {
		this.namespace = namespace;
		this.tagName = tagName;
	}
	
	/**
	 * Reads the components and properties of an element from XML.
	 * 
	 * @param obj  container object to be filled, or null for a new one
	 * @param ctx  unmarshalling context
	 * @return the container object
	 * @throws XMLException on error in unmarshalling process
	 */
	public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws XMLException
	{
		// create container object
		ComponentTable container;
		// A passed-in table is filled in place; null creates a new one, and any other type is
		// rejected.
		if (obj==null)
			container = new ComponentTable();
		else if (obj instanceof ComponentTable)
			container = (ComponentTable)obj;
		else
			throw new XMLException("Invalid object type for unmarshaller");

		// build list of all components and properties
		if (!ctx.isAt(namespace, tagName))
			ctx.throwStartTagNameError(namespace, tagName);

		// Attributes must be read while still positioned on the start tag, that is, before
		// parsePastStartTag moves the context into the element's body.
		ctx.attributeInt(namespace, "width", 1);
		ctx.attributeInt(namespace, "height", 1);
		ctx.parsePastStartTag(namespace, tagName);
		while (!ctx.isEnd()) {
			if (ctx.isAt(namespace, "connector")) {
				NamedItem comp = new NamedItem();
				comp.name = ctx.attributeText(namespace, "id");
				String cdesc = ctx.attributeText(namespace, "name", null);
				String cmod = ctx.attributeText(namespace, "access", "r");
				AccessFlags.parseAccess(cmod);
				int cpos = ctx.attributeInt(namespace, "pos", 0);
				int cside = SideParser.parseSide(ctx.attributeText(namespace, "align", "left"));
				int clen = ctx.attributeInt(namespace, "length", 0);
				String cstyle = ctx.attributeText(namespace, "shape", "standard");
                byte timeDomain = ModeParser.parseMode(ctx.attributeText(namespace, "time-domain", "undefined"));
				String cres = ctx.attributeText(namespace, "map", null);
				Setting defVal = null;
				String cdtype = ctx.attributeText(namespace, "datatype", null);
				// The item is added to the container before its body is parsed.
				container.addItem(comp);
				ctx.parsePastStartTag(namespace, "connector");
				// A nested value is parsed only when the connector has content; an empty connector
				// leaves defVal null.
				if (!ctx.isEnd()) {
					defVal = (Setting)new TypeParser().parse(ctx);
				}
				new LazyReference2(defVal, cdtype);
				ctx.parsePastEndTag(namespace, "connector");
			} else if (ctx.isAt(namespace, "property")) {
				ModelLink prop = new ModelLink();
				prop.name = ctx.attributeText(namespace, "id");
				prop.setter = ctx.attributeText(namespace, "name", null);
				prop.description = ctx.attributeText(namespace, "map", null);
				ctx.attributeText(namespace, "uniquekey", null);
				Setting newObject = null;
				String datatype = ctx.attributeText(namespace, "datatype", null);
				container.putEntry(prop);
				ctx.parsePastStartTag(namespace, "property");
				if (!ctx.isEnd())
					newObject = (Setting)new TypeParser().parse(ctx);
				// Wraps the parsed value together with the datatype text. For example, an empty
				// property with datatype "int" gets LazyReference2(null, "int").
				prop.source = new LazyReference2(newObject, datatype);
				ctx.parsePastEndTag(namespace, "property");
			}
			else
				CompatibilityTools.buildString(ctx); // skip unknown element
		}
		// Consumes the closing tag, so the caller's context ends up positioned after this element.
		ctx.parsePastEndTag(namespace, tagName);

		// return container object
		return container;
	}
}
