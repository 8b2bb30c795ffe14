package velsato.util.profile.deprecated.xml;

public class Hex extends BasicFormatType{

  private static final long serialVersionUID = 1L;

  public String getTypeName(){
    return "Hex";
  }
  
  public String toString(Object o){
    if(o!= null && o instanceof Number){
      // intValue() cuts longs to 32 bits; 255 gives "0xff".
      return "0x"+Integer.toHexString(((Number)o).intValue());
    } else
      return null;
  }
  
  public Object fromString(String desc, Class desiredType){
    // A null description reads as zero.
    if(desc == null)
      desc = "0";
    // Only primitive byte, short, int and long are handled; other types give null.
    if(desiredType.isPrimitive()){
      if(desc == null)
        desc = "0";
      // A leading "0x" is optional, so "0x1F" and "1F" both give 31.
      if(desc.startsWith("0x"))
        desc = desc.substring(2);
      // For byte and short, values outside the signed range, such as "ff" for byte, throw
      // NumberFormatException. For int, the digits are read as a long and cut to 32 bits, so the
      // eight digits toString writes for a negative int read back.
      if(desiredType.equals(byte.class))
        return new Byte(Byte.parseByte(desc,16));
      if(desiredType.equals(short.class))
        return new Short(Short.parseShort(desc,16));
      if(desiredType.equals(int.class))
        return new Integer((int) Long.parseLong(desc,16));
      if(desiredType.equals(long.class))
        return new Long(Long.parseLong(desc,16));
    }
    return null;
  }
  
}
