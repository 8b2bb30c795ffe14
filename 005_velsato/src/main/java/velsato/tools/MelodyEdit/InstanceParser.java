/*
 * Reads one instance element from an unmarshalling context into an Instance, either a new one or
 * the object passed in. parse takes type, id and class from the start tag, then walks the children
 * until the context reports an end, handing location, api and property children to their handlers
 * and skipping any others. Location, api and property children are each read past their end tag so
 * the loop moves on. Every attribute lookup uses the tagName given at construction.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * This class parses the instances section.
 * 
 */
public final class InstanceParser {

	private String tagName;

	public InstanceParser() {
		tagName = null;
	}

	public InstanceParser(String tagName, int index, String tag) {
		this.tagName = tagName;
	}


	/**
	 * Builds a PropertyInfo only when id and key are both present. If map is present it wins over
	 * value, and with neither the property is dropped. The end tag is consumed in every case.
	 */
	private void parseProperty(IUnmarshallingContext ctx,Instance symbol) throws XMLException{
		if(ctx.hasAttribute(tagName, "id")&&ctx.hasAttribute(tagName, "key")){
			String id = ctx.attributeText(tagName, "id");
			String key = ctx.attributeText(tagName, "key");
			PropertyInfo p = new PropertyInfo();
			p.setId(id);
			p.setKey(key);
			if(ctx.hasAttribute(tagName, "map")){
				p.setMap(ctx.attributeText(tagName, "map"));
				symbol.addProperty(p);
			} else if(ctx.hasAttribute(tagName, "value")){
				p.setValue(ctx.attributeText(tagName, "value"));
				symbol.addProperty(p);
			}
		}
		ctx.parsePastEndTag(tagName, "property");
	}


	public final Object parse(Object result,IUnmarshallingContext ctx) throws XMLException {
		Instance symbol = null;
		if (result == null) {
			symbol = new Instance();
		} else if (!(result instanceof Symbol)) {
			throw new XMLException("Invalid object type for unmarshaller");
		} else {
			symbol = (Instance)result;
		}


		if (ctx.isAt(tagName, "instance")) {
			if (ctx.hasAttribute(tagName, "type")) {
				String type = ctx.attributeText(tagName, "type");
				symbol.type = type;
			}

			// id and class are assigned only as a pair; if either attribute is missing, neither is
			// assigned.
			if (ctx.hasAttribute(tagName, "id")&&ctx.hasAttribute(tagName, "class")) {
				String id = ctx.attributeText(tagName, "id");
				symbol.id = id;
				String classname=ctx.attributeText(tagName, "class");
				symbol.className = classname;
			}
			ctx.parsePastStartTag(tagName,"instance");


			while (!ctx.isEnd()) {

				if(ctx.isAt(tagName, "location")) {
					// A location missing x or y adds nothing but is still consumed.
					if(ctx.hasAttribute(tagName, "x")&&ctx.hasAttribute(tagName, "y")) {
						int x = ctx.attributeInt(tagName, "x", 0);
						int y = ctx.attributeInt(tagName, "y", 0);
						symbol.addLocation(x,y);
					}
					ctx.parsePastEndTag(tagName,"location");

				} else if(ctx.isAt(tagName, "api")){
					String key = ctx.attributeText(tagName, "class");
					symbol.addApi(key);
					ctx.parsePastEndTag(tagName,"api");
				} else if(ctx.isAt(tagName, "property")) {
					this.parseProperty(ctx,symbol);
				} else {

					// Skip the unknown tag and all it's children
					CompatibilityTools.buildString(ctx);
				}
			}

			ctx.parsePastEndTag(tagName, "instance");

		} else {

			// Skip the unknown tag and all it's children
			CompatibilityTools.buildString(ctx);

		}
		return symbol;
	}

}
