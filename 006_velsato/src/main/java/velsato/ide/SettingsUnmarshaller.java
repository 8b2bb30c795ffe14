/*
 * Reads a settings element into an IdeProperties. It takes the given target or creates a new one,
 * checks the start tag and stores the name attribute as editionName. It then hands the nested
 * content to PreferencesMarshaller on the existing properties and finally consumes the end tag.
 */
package velsato.ide;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public final class SettingsUnmarshaller {
	private String namespace;
	private String tagName;
	{
		namespace = null;
		tagName = "settings";
	}
	
	
	public final Object unmarshal(Object object, IUnmarshallingContext context) throws XMLException {
		IdeProperties settings = null;
		if (object == null)
			settings = new IdeProperties();
		else {
			// A null object gets a fresh IdeProperties, while any other non-IdeProperties type is
			// rejected with XMLException.
			if (!(object instanceof IdeProperties)) {
				throw new XMLException("Invalid object type for unmarshaller");
			}
			settings = (IdeProperties)object;
		}
		if (!context.isAt(this.namespace, this.tagName)) {
			context.throwStartTagNameError(this.namespace, this.tagName);
		}
		settings.editionName = context.attributeText(this.namespace, "name", null);
		context.parsePastStartTag(this.namespace, this.tagName);
		// properties must be a DefaultProperties, or the cast throws ClassCastException.
		DefaultProperties node = (DefaultProperties)settings.properties;
		PreferencesMarshaller marshaller = new PreferencesMarshaller();
		// Order matters: the start tag must be consumed before the nested preferences are read,
		// and the end tag only after them.
		marshaller.unmarshal(node, context);
		context.parsePastEndTag(this.namespace, this.tagName);
		return (Object)settings;
	}
}
