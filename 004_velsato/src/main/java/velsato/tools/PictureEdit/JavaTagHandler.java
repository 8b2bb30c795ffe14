/*
 * Handles the java XML element during unmarshalling. When the context is on that element, it reads
 * the ref attribute and skips past the end tag.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class JavaTagHandler extends XmlTypeBinding {
@Override
public final void parse(final String namespace, final IUnmarshallingContext context)
    throws XMLException {
    // On any other element nothing is consumed.
    if (context.isAt(namespace, "java")) {
      @SuppressWarnings("unused")
	final String ref = context.attributeText(namespace, "ref");
      context.parsePastEndTag(namespace, "java");
    }
}

@Override
public final String getName() {
    return "java";
  }
}
