/*
 * Reads a settings element into EditionProperties. The name attribute goes to editionName, then
 * the element body is handed to a PreferencesUnmarshaller working on the properties' delegate cast
 * to PropertyNode, and finally the end tag is consumed.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Edition unmarshaller.
 * 
 */
public final class EditionUnmarshaller {

	private String namespace = null;
	private String elementName = "settings";

	/**
	 * Read edition settings.
	 */
	public final Object unmarshal(Object obj, IUnmarshallingContext context)
			throws XMLException {
		EditionProperties ans = null;
		// A null object gets a new EditionProperties; any other type than EditionProperties is
		// rejected with an XMLException.
		if (obj == null) {
			ans = new EditionProperties();
		} else {
			if (!(obj instanceof EditionProperties))
				throw new XMLException("Invalid object type for unmarshaller");
			ans = (EditionProperties) obj;
		}

		if (!context.isAt(namespace, elementName))
			context.throwStartTagNameError(namespace, elementName);
		
		// Read while the context is still positioned at the start tag, before parsePastStartTag
		// moves past it.
		ans.editionName = context.attributeText(namespace, "name", null);
		 
		context.parsePastStartTag(namespace, elementName);

		// load main settings

		PropertyNode node = (PropertyNode)ans.delegate;
		
		PreferencesUnmarshaller preferences = new PreferencesUnmarshaller();
		preferences.unmarshal(node, context);

		context.parsePastEndTag(namespace, elementName);


		return ans;
	}
}
