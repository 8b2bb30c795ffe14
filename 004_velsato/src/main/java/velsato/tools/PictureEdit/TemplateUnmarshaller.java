package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public class TemplateUnmarshaller extends XmlTypeBinding {

    /**
     * Consumes the content of a "template" element.
     * @param name, Name of the element
     * @param context, Unmarshalling context
     */
    @Override
    public final void parse(String name, IUnmarshallingContext context) throws XMLException {
		// The template content is read as text and discarded; nothing is built from it.
		CompatibilityTools.buildString(context);
	}

	@Override
	public final String getName() {
        return "template";
    }

	public TemplateUnmarshaller() {
		super();
	}
}
