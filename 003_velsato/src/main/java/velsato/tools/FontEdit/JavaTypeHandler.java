/*
 * Element named "java" that, when the reader is at a java element, reads its ref attribute and
 * then skips past the end tag; nothing is stored.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class JavaTypeHandler extends Element {
  @Override
  public final void parseChild(String namespace, IUnmarshallingContext context) throws XMLException {
    if(context.isAt(namespace, "java")) {
      context.attributeText(namespace, "ref");
      context.parsePastEndTag(namespace, "java");
    }

  }

  @Override
  public final String getElementName() {
    return "java";
  }
}
