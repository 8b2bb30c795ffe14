/*
 * Misc file format category whose *.* filter matches any file; any two Misc objects compare equal.
 */
package velsato.util.profile.deprecated.xml;

public class Misc extends FileFormatType{

  private static final long serialVersionUID = 1L;

  public String toString(){
	return "Misc :"+children.toString();
  }

  public boolean equals(Object o){
	  return ((o instanceof Misc)?true:false);
  }
  
  public String getTypeName(){
    return "Misc";
  }
  
  public String getFileFilter(){
  	  return "*.*";
  }
}
