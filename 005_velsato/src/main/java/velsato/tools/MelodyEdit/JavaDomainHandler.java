/*
 * Handles the java domain: when the context is positioned on a java element it reads the ref
 * attribute and consumes the element through its end tag; otherwise nothing is consumed.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class JavaDomainHandler extends DomainHandler
{
  @Override
  public final String getDomainName()
  {
    return "java";
  }

  @Override
  public final void parseElement(String namespace, IUnmarshallingContext context)
      throws XMLException
  {
    if (context.isAt(namespace, "java"))
    {
      context.attributeText(namespace, "ref");
      context.parsePastEndTag(namespace, "java");
    }
  }
}
