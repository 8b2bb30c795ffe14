package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Handler for the <tt>template</tt> tag. The text content is read but not
 * used.
 */
public class TemplateHandler extends DomainHandler {

  /**
   * parser callback. Called on encounter of a text value.
   *
   * @param value
   *         text value
   * @param ctx
   *         Context
   */
  @Override
  public final void handleText(String value, IUnmarshallingContext ctx) throws XMLException {
    /* extract content string */
    CompatibilityTools.buildString(ctx);
  }

  /**
   * parser callback. Returns the name of the tag.
   *
   * @return 'template'
   */
  @Override
  public final String getTagName() { return "template"; }

}
