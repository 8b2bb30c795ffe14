package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Parses the description, resources, dependencies and clock
 * elements of a "vhd" descriptor.
 *
 */
public class VhdlDescriptor extends XmlTypeBinding {

  /**
   * All localized descriptions.
   */
  public LocalizedMap descriptions;

  /**
   * Maps the names of "vhd" resources to Boolean values
   * (whether this is a top-level resource).
   */
  public Map topFlags = new HashMap();

  /**
   * Maps the names of "vhd" resources to their component types.
   */
  private Map properties = new HashMap();

  /**
   * Names of all dependency entities.
   */
  public List dependencyNames = new ArrayList();

  /**
   * Set when a clock element has been read.
   */
  private Sentinel clock = null;

  @Override
  public final String getName() {
    return "vhd";
  }

  @Override
  public final void parse(String uri, IUnmarshallingContext ctx)
      throws XMLException {

    // Reads child elements until the context reports the end. Only description, resources,
    // dependencies and clock are read; any other element is skipped.
    while (!ctx.isEnd()) {
      if (ctx.isAt(null, "description")) {
        // <description>
        ctx.parsePastStartTag(null, "description");
        // The first attribute value, whatever its name, becomes the language code of the Locale.
        String country = ctx.getAttributeValue(0);

        // Each description must hold exactly one locale element with the text.
        ctx.parsePastStartTag(null, "locale");
        String text = ctx.parseContentText();
        ctx.parsePastEndTag(null, "locale");

        ctx.parsePastEndTag(null, "description");
        // The map is created for the first description, so it stays null when there is none.
        if (descriptions == null)
          descriptions = new LocalizedMap();

        descriptions.putLocalized(new Locale(country), text);

      } else if (ctx.isAt(null, "resources")) {
        // <resources>
        ctx.parsePastStartTag(null, "resources");
        while (ctx.isAt(null, "resource")) {

          int count = ctx.getAttributeCount();
          String path = null;
          String type = null;
          Boolean isToplevel = null;
          String compType = null;
          // Attributes are matched by exact name and unknown ones are ignored. A repeated name
          // keeps its last value. "top" is true only for "true", ignoring case.
          for (int i = 0; i < count; ++i) {
            String name = ctx.getAttributeName(i);
            String value = ctx.getAttributeValue(i);
            if (name.equals("name"))
              path = value;
            else if (name.equals("type"))
              type = value;
            else if (name.equals("top"))
              isToplevel = Boolean.valueOf(value);
            else if (name.equals("compType"))
              compType = value;
          }

          // The type attribute must be present; addResource calls equals on it.
          addResource(path, compType, type, isToplevel);
          ctx.parsePastElement(null, "resource");
        }
        ctx.parsePastEndTag(null, "resources");

      } else if (ctx.isAt(null, "dependencies")) {
        // <dependencies>
        ctx.parsePastStartTag(null, "dependencies");
        while (ctx.isAt(null, "entity")) {
          int count = ctx.getAttributeCount();
          for (int i = 0; i < count; ++i) {
            String name = ctx.getAttributeName(i);
            String value = ctx.getAttributeValue(i);
            // Only the name attribute of an entity is recorded; other attributes are passed but
            // dropped.
            addDependency(name, value);
          }
          ctx.parsePastElement(null, "entity");
        }
        ctx.parsePastEndTag(null, "dependencies");

      } else if (ctx.isAt(null, "clock")) {
        // <clock>
        clock = new Sentinel();

        int count = ctx.getAttributeCount();
        for (int i = 0; i < count; ++i) {
          String name = ctx.getAttributeName(i);
          String value = ctx.getAttributeValue(i);
          parseClockAttribute(name, value);
        }
        ctx.parsePastElement(null, "clock");
      } else {
        // any other element is skipped with its content
        ctx.parsePastElement(ctx.getElementNamespace(), ctx.getElementName());
      }
    }
  }

  /**
   * Checks a value of a clock tag. Numeric attributes are
   * validated, but not stored.
   *
   * @param name  the XML Attribute name
   * @param value  the XML Attribute value
   */
  private void parseClockAttribute(String name, String value)
      throws XMLException {

    // Integer.valueOf rejects empty text, decimals and values outside the int range. Such failures
    // are wrapped in XMLException.
    if (name.equals("clkValue")) {
      try {
        Integer.valueOf(value).intValue();

      } catch (NumberFormatException numEx) {
        throw new XMLException(numEx);
      }

    } else if (name.equals("lowerBound")) {
      try {
        Integer.valueOf(value).intValue();

      } catch (NumberFormatException numEx) {
        throw new XMLException(numEx);
      }

    } else if (name.equals("upperBound")) {
      try {
        Integer.valueOf(value).intValue();

      } catch (NumberFormatException numEx) {
        throw new XMLException(numEx);
      }

    } else if (name.equals("clkPort")) {
      // not evaluated

    } else if (name.equals("enablePort")) {
      // not evaluated
    }
  }

  /**
   * Sets the top-level flag of a resource.
   *
   * @param ext  the resource name
   * @param flag  <code>true</code>, iff this is a top-level
   * resource; <code>false</code>, iff this is a normal
   * resource file
   */
  public final void putTopFlag(String ext, Boolean flag) {
    // A later entry for the same name replaces the earlier flag.
    topFlags.put(ext, flag);
  }

  /**
   * Stores a property of a resource.
   *
   * @param key  the resource name
   * @param value  the string value of the property
   */
  public final void putProperty(String key, String value) {
    // A later entry for the same name replaces the earlier type.
    properties.put(key, value);
  }

  /**
   * Adds a dependency, if the attribute is the entity name.
   *
   * @param key  the attribute name
   * @param src  the attribute value
   */
  private void addDependency(String key, String src) {
    if (key.equals("name")) {
      dependencyNames.add(src);
    }
  }

  /**
   * Adds a resource to this decoder. Only "vhd" resources are kept.
   *
   * @param path  the name of the resource
   * @param compType  the component type, or <code>null</code>
   * @param extension  the type of the resource, may not be <code>null</code>
   * @param isToplevel  <code>true</code>, iff this is a top-level
   * file; <code>false</code> or <code>null</code>, if this is a normal file
   */
  private void addResource(String path, String compType, String extension, Boolean isToplevel) {
    // Only resources of type exactly "vhd" are kept. A missing top attribute is stored as FALSE,
    // and a null compType is not stored.
    if (extension.equals("vhd")) {
      putTopFlag(path, isToplevel == null ? Boolean.FALSE : isToplevel);
      if (compType != null) {
        putProperty(path, compType);
      }
    }
  }

}
