/*
 * Holds string constants for the type identifiers, with the undefined type as an empty string.
 */
package velsato.util.library;

/** Eine Klasse, die die standardmäßig verwendeten Typ-Konstanten enthält.
 */
public class TypeFactory {

  public static final String TYPE_UNDEFINED = "";
  public static final String TYPE_JSPEC = "jspec";
  public static final String TYPE_COMPONENT = "cmp";
  public static final String TYPE_NETLIST = "net";
  public static final String TYPE_TYPE = "type";
  public static final String TYPE_JAVA = "java";
  public static final String TYPE_LAYOUT = "layout";
  public static final String TYPE_SIMULATION = "jsim";
  
  
}
