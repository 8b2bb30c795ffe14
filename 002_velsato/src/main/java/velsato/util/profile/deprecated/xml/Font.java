/*
 * Font file format category that filters on *.jcfd; any two Font objects compare equal, whatever
 * their children.
 */
package velsato.util.profile.deprecated.xml;

public class Font extends FileFormatType{

  private static final long serialVersionUID = 1L;

  public String toString(){
	return "Font :"+children.toString();
  }

  public boolean equals(Object o){
	  return ((o instanceof Font)?true:false);
  }
  
  public String getTypeName(){
    return "Font";
  }
  
  public String getFileFilter(){
  	  return "*.jcfd";
  }
  
}
