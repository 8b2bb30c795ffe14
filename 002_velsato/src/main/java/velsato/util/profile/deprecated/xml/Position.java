/*
 * Node with x and y coordinates stored as text; each getter returns 0 when the value is missing or
 * not an integer.
 */
package velsato.util.profile.deprecated.xml;

public class Position extends XMLNode {

  private static final long serialVersionUID = 1L;
  
  public String x;
  public String y;
  
  public int getX(){
    if(x != null)
      try {
        return Integer.parseInt(x);
      } catch(NumberFormatException e){ return 0; }
    return 0;
  }
  
  public int getY(){
    if(y != null)
      try {
        return Integer.parseInt(y);
      } catch(NumberFormatException e){ return 0; }
    return 0;
  }

}
