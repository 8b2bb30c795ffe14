/*
 * Value range node; its text is the name, or min..max when the name is null, such as 0..255.
 */
package velsato.util.profile.deprecated.xml;

public class Range extends XMLNode {

  private static final long serialVersionUID = 1L;
  
  public String name;

  public String min;
  
  public String max;

  public String toString(){
    if(name == null)
      return min+".."+max;
    else
      return name;
  }
  
}
