/*
 * Reads an instance element into an EntityInstance: its type, id and class attributes, then
 * location, api and property children in any order. Other children go to
 * CompatibilityTools.buildString.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class InstanceUnmarshaller {
	private String tagName = null;

	public InstanceUnmarshaller() {
	}

	public InstanceUnmarshaller(String namespace, int version,
			String programVersion) {
		// Only the namespace is kept, as the tag namespace for every context call.
		this.tagName = namespace;
	}

	private void parseProperty(IUnmarshallingContext context,
			EntityInstance object) throws XMLException {
		if (context.hasAttribute(tagName, "id")
				&& context.hasAttribute(tagName, "key")) {
			context.attributeText(tagName, "id");
			context.attributeText(tagName, "key");
			PropertyValue propertyValue = new PropertyValue();
			// map is checked before value, so a property that has both adds one PropertyValue; a
			// property with neither adds nothing.
			if (context.hasAttribute(tagName, "map")) {
				context.attributeText(tagName, "map");
				object.addProperty(propertyValue);
			} else if (context.hasAttribute(tagName, "value")) {
				context.attributeText(tagName, "value");
				object.addProperty(propertyValue);
			}
		}
		context.parsePastEndTag(tagName, "property");
	}

	public final Object parseInstance(Object o,
			IUnmarshallingContext context) throws XMLException {
		EntityInstance object;
		// Null creates a new instance and an EntityInstance is filled in place; any other type
		// throws XMLException.
		if (o == null) {
			object = new EntityInstance();
		} else if (o instanceof EntityInstance) {
			object = (EntityInstance) o;
		} else {
			throw new XMLException("Invalid object type for unmarshaller");
		}
		if (context.isAt(tagName, "instance")) {
			if (context.hasAttribute(tagName, "type")) {
				object.type = context.attributeText(tagName, "type");
			}
			// id and class are set only together; if either attribute is missing, both fields keep
			// their earlier values.
			if (context.hasAttribute(tagName, "id")
					&& context.hasAttribute(tagName, "class")) {
				object.id = context.attributeText(tagName, "id");
				object.className = context.attributeText(tagName, "class");
			}
			context.parsePastStartTag(tagName, "instance");
			while (!context.isEnd()) {
				if (context.isAt(tagName, "location")) {
					if (context.hasAttribute(tagName, "x")
							&& context.hasAttribute(tagName, "y")) {
						// Both attributes must be present, so the default 0 is never used here;
						// for example, x="3" y="4" gives setLocation(3, 4).
						object.setLocation(context.attributeInt(tagName, "x", 0),
								context.attributeInt(tagName, "y", 0));
					}
					context.parsePastEndTag(tagName, "location");
				} else if (context.isAt(tagName, "api")) {
					object.addApi(context.attributeText(tagName, "class"));
					context.parsePastEndTag(tagName, "api");
				} else if (context.isAt(tagName, "property")) {
					parseProperty(context, object);
				} else {
					CompatibilityTools.buildString(context);
				}
			}
			context.parsePastEndTag(tagName, "instance");
		} else {
			CompatibilityTools.buildString(context);
		}
		return object;
	}
}
