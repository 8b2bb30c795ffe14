/*
 * Writes numbers as hexadecimal text with a 0x prefix and parses such text back into primitive
 * byte, short, int or long values.
 */
package velsato.util.xml;

/** Formats and parses numeric values in
 * hexadecimal format. 
 */
public class Hex extends BasicFormatType {

  public Hex() {
  }
  
  public String getTypeName() {
    return "Hex";
  }

  public String toString(Object value) {
    if (value != null && value instanceof Number) {
      // The value is narrowed to int first; e.g. 255 gives "0xff" and -1 gives "0xffffffff".
      return "0x"+Integer.toHexString(((Number)value).intValue());
    }
    return null;
  }

  public Object fromString(String s, Class targetClass) {
    // Non-primitive targets, and primitives other than these four, fall through to null.
    if (targetClass.isPrimitive()) {
      if(s == null) {
        // A missing string parses as zero.
        s = "0";
      }
      if (s.startsWith("0x")) {
        s = s.substring(2);
      }
      if (targetClass.equals(byte.class)) {
        return new Byte(Byte.parseByte(s, 16));
      } else if (targetClass.equals(short.class)) {
        return new Short(Short.parseShort(s, 16));
      } else if (targetClass.equals(int.class)) {
        // Parsing as long and then casting lets "ffffffff" fit, giving -1.
        return new Integer((int) Long.parseLong(s, 16));
      } else if (targetClass.equals(long.class)) {
        return new Long(Long.parseLong(s, 16));
      }
    }
    return null;
  }

  

}
