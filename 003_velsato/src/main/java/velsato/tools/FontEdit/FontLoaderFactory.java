/*
 * Lazily created single ContentHandler that opens content as a Netlist built from the content's
 * category path. getInstance is synchronized so concurrent first calls create one instance, and
 * clone is refused.
 */
package velsato.tools.FontEdit;

import java.io.IOException;

import velsato.util.xml.XMLException;

public final class FontLoaderFactory extends ContentHandler {
  public static FontLoaderFactory instance;

  private FontLoaderFactory() {
  }

  public static synchronized ContentHandler getInstance() {
    if(instance == null) {
      instance = new FontLoaderFactory();
    }

    return instance;
  }

  @Override
  public final Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  @Override
  public final ValueAccessor open(SourceContent content) {
    try {
      return new Netlist(content.getCategory().getPath(), content);
    } catch (XMLException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }
}
