package velsato.tools.MelodyEdit;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class to create the correct instances.
 * 
 */
public final class TypeRegistry
{

  /**
   * The implementation classes by type name.
   */
  private static final Map classByName = new HashMap();

  /**
   * The type names by implementation class.
   */
  private static final Map nameByClass = new HashMap();
  /**
   * Several names share one class: float uses DoubleType, and integer, short and byte use
   * LongDatatype. The reverse map holds one name per class, so a type created as "integer" maps
   * back to "long".
   */
  static
  {
    classByName.put("string", ClassType.class);
    classByName.put("color", ColorType.class);
    classByName.put("boolean", BooleanParameter.class);
    classByName.put("double", DoubleType.class);
    classByName.put("float", DoubleType.class);
    classByName.put("file", FileValueType.class);
    classByName.put("ip4", Ip4Type.class);
    classByName.put("mac", MacAddressType.class);
    classByName.put("long", LongDatatype.class);
    classByName.put("integer", LongDatatype.class);
    classByName.put("short", LongDatatype.class);
    classByName.put("byte", LongDatatype.class);
    nameByClass.put(LongDatatype.class, "long");
    nameByClass.put(MacAddressType.class, "mac");
    nameByClass.put(Ip4Type.class, "ip4");
    nameByClass.put(FileValueType.class, "file");
    nameByClass.put(DoubleType.class, "double");
    nameByClass.put(BooleanParameter.class, "boolean");
    nameByClass.put(ColorType.class, "color");
    nameByClass.put(ClassType.class, "string");
  }

  /**
   * Creates the implementation type for the given name
   * @param name the type name
   * @return the type
   */
  public static AliasedType createType(String name)
  {
    // The single name serves as type name, name and default value, with flags set to 0.
    return createType(name, name, name, 0);
  }

  /**
   * Creates the implementation type for the given type name and configures it.
   * @param typeName the type name
   * @param name the name passed to the type
   * @param defaultValue the default value
   * @param flags the number passed to the type
   * @return the type, or null if the type name is unknown or creation fails
   */
  public static AliasedType createType(String typeName, String name, String defaultValue, int flags)
  {
    Class typeClass;
    AliasedType type;
    // An unknown name gives null without an exception. A failure in instantiation or configure is
    // printed and also gives null. Every call creates a new instance through the no-argument
    // constructor.
    if ((typeClass = (Class) classByName.get(typeName)) != null)
    {
      try
      {
        (type = (AliasedType) typeClass.newInstance()).configure(name, defaultValue, flags);
        return type;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return null;
      }
    }

    return null;
  }

}
