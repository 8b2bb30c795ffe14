/*
 * A Position with width and height kept as strings. Each getter parses its string and returns -1
 * when it is null or not an integer, so -1 stands for an unknown size.
 */
package velsato.util.xml;

public class Clip extends Position implements SimulationAcceptable {

  public String width;
  public String height;

  public Clip() {  	
  }
  
  public int getWidth() {
    if (width != null) {
      try {
        return Integer.parseInt(width);
      } catch (NumberFormatException e) {
        return -1;
      }
    }
    return -1;
  }

  public int getHeight() {
    if (height != null) {
      try {
        return Integer.parseInt(height);
      } catch (NumberFormatException e) {
        return -1;
      }
    }
    return -1;
  }
}
