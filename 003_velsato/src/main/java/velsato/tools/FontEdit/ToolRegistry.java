/*
 * Maps element names such as "java" and "netlist" to Element classes and creates a fresh instance
 * for a given name on each call.
 */
package velsato.tools.FontEdit;

import java.util.HashMap;

public final class ToolRegistry {
  private static final HashMap types;

  public static Element create(String name) {
    Class type;
    // Unknown names, and classes that cannot be instantiated through a no-argument constructor,
    // give null instead of throwing.
    if((type = (Class)types.get(name)) != null) {
      try {
        Element element = (Element)type.newInstance();
        return element;
      } catch (InstantiationException e) {
        return null;
      } catch (IllegalAccessException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  static {
    // The map is filled once when the class loads, before any create call.
    types = new HashMap();
    types.put("classref", ClassRefElement.class);
    types.put("java", JavaTypeHandler.class);
    types.put("netlist", NetlistReader.class);
    types.put("simulation", SimulationHandler.class);
    types.put("template", TemplateHandler.class);
    types.put("layout", LayoutElement.class);
    types.put("vhd", VhdlHandler.class);
  }
}
