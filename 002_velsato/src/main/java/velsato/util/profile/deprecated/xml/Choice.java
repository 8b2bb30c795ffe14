/*
 * Selectable option node; its text is the name, or the value when the name is null.
 */
package velsato.util.profile.deprecated.xml;

public class Choice extends XMLNode {

  private static final long serialVersionUID = 1L;
  
  public String name;
  public String value;
  
  public String toString(){
    if(name == null)
      return value;
    else
      return name;
  }
}
