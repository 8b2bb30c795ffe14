/*
 * Position node that adds width and height; each getter returns -1 when the text is missing or not
 * an integer.
 */
package velsato.util.profile.deprecated.xml;

public class Clip extends Position {
	
  private static final long serialVersionUID = 1L;
	
  public String width;
  public String height;
  
  public int getWidth(){
    if(width != null)
      try {
        return Integer.parseInt(width);
      } catch(NumberFormatException e){ return -1;}
    return -1;
  }
  
  public int getHeight(){
    if(height != null)
      try {
        return Integer.parseInt(height);
      } catch(NumberFormatException e){ return -1; }
    return -1;
  }
  
}
