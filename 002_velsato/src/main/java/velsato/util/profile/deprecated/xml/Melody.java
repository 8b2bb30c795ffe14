/*
 * Melody file format category that filters on *.imy; any two Melody objects compare equal,
 * whatever their children.
 */
package velsato.util.profile.deprecated.xml;

public class Melody extends FileFormatType{

  private static final long serialVersionUID = 1L;

  public String toString(){
	return "Melody :"+children.toString();
  }

  public boolean equals(Object o){
	  return ((o instanceof Melody)?true:false);
  }
  
  public String getTypeName(){
    return "Melody";
  }
  
  public String getFileFilter(){
  	  return "*.imy";
  }
}
