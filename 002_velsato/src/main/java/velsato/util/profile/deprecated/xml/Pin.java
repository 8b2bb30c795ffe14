/*
 * Pin drawn as a rectangle; its number, channel, type and orientation are kept as text, and the
 * getters decode them into ints that match the constants below.
 */
package velsato.util.profile.deprecated.xml;

public class Pin extends Rectangle {

  private static final long serialVersionUID = 1L;
  
  /**
   * Type codes fit in the low two bits and orientation codes are single higher bits, so the two
   * sets never overlap.
   */
  public static final int POWER = 0x00;
  public static final int INPUT = 0x01;
  public static final int OUTPUT = 0x02;
  public static final int BIDIRECTIONAL = 0x03;

  public static final int TOP = 0x04;
  public static final int BOTTOM = 0x08;
  public static final int LEFT = 0x10;
  public static final int RIGHT = 0x20;
  
  public String number;
  public String channel;
  public String type;
  public String orientation;

  /**
   * A missing or non-numeric number yields Integer.MIN_VALUE, while the channel getter yields -1
   * in the same case.
   */
  public int getNumber(){
    if(number != null)
      try{
        return Integer.parseInt(number);
      } catch(NumberFormatException e){ return Integer.MIN_VALUE; }
        return Integer.MIN_VALUE;
  }

  public int getChannel(){
    if(channel != null)
      try{
        return Integer.parseInt(channel);
      } catch(NumberFormatException e){ return -1; }
        return -1;
  }

  /**
   * Matching ignores case; an unknown or missing type counts as BIDIRECTIONAL (3), so the text
   * ground gives 3.
   */
  public int getType(){
    if(type != null){
      if(type.toUpperCase().equals("POWER"))
        return 0;
      else if(type.toUpperCase().equals("INPUT"))
        return 1;
      else if(type.toUpperCase().equals("OUTPUT"))
        return 2;
    }
    return 3;
  }
  
  /**
   * Unlike getType, an unknown type text is returned upper-cased as it is, not mapped to
   * BIDIRECTIONAL.
   */
  public String getTypeAsString(){
  	if(type != null)
  		return type.toUpperCase();
  	return "BIDIRECTIONAL";
  }
  
  /**
   * An unknown or missing orientation falls back to LEFT (0x10); LEFT itself is reached only
   * through this default.
   */
  public int getOrientation(){
    if(orientation != null){
      if(orientation.toUpperCase().equals("TOP"))
        return 0x04;
      else if(orientation.toUpperCase().equals("BOTTOM"))
        return 0x08;
      else if(orientation.toUpperCase().equals("RIGHT"))
        return 0x20;
    }
    return 0x10;
  }
  
}
