/*
 * Reads a settings element into a RegistryProperties, either filling the one supplied or creating
 * a new one. It checks the start tag and takes the name attribute as the edition.
 * PreferencesMarshaller then parses the body into the delegate property tree before the end tag is
 * consumed.
 */
package velsato.editor;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public final class SettingsUnmarshaller { 

	private String namespace = null;
	private String elementName = "settings";
	
	public final Object unmarshal(Object o, IUnmarshallingContext ctx) throws XMLException {

		// Use the supplied container or create a new one
		RegistryProperties result = null;
		// A non-null argument of any other type is rejected with an XMLException.
		if (o == null) result = new RegistryProperties();
		else if (!(o instanceof RegistryProperties)) throw new XMLException("Invalid object type for unmarshaller");
		else result = (RegistryProperties) o;

		// Move on to the relevant parse location
		if (!ctx.isAt(namespace,elementName)) ctx.throwStartTagNameError(namespace,elementName);
		
		// The attribute is read before moving past the start tag, while the context still sits on
		// it.
		result.edition = ctx.attributeText(namespace, "name", null);
		ctx.parsePastStartTag(namespace,elementName);

		PropertyTree tree = (PropertyTree)result.delegate;
		PreferencesMarshaller pm = new PreferencesMarshaller();
		pm.unmarshal(tree, ctx);
		ctx.parsePastEndTag(namespace, elementName);
		
		return result;
	}


}// SettingsUnmarshaller
