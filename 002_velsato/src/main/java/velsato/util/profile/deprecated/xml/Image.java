/*
 * Image file format category that filters on *.jcif; any two Image objects compare equal, whatever
 * their children.
 */
package velsato.util.profile.deprecated.xml;

public class  Image extends FileFormatType{

  private static final long serialVersionUID = 1L;

  public String toString(){
	return "Image :"+children.toString();
  }
 
  public boolean equals(Object o){
	  return ((o instanceof Image)?true:false);
  }
  
  public String getTypeName(){
    return "Image";
  }
  
  public String getFileFilter(){
  	  return "*.jcif";
  }
}
