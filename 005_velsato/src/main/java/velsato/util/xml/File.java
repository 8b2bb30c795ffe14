/*
 * A project file node that can nest other File nodes. add records every child in the inherited
 * list and also indexes File children in subFiles, which is created on the first one. remove keeps
 * both lists in step.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import java.util.Vector;

public class File extends XMLNode implements ProjectAcceptable {

  /** path list. */
  public java.util.Vector subFiles;
  
  public String pathVar;
  
  /** file name */
  public String name;
  
  /** file type */
  public String type;
  
  public String attribute;
  
  public String parameters;
  
  public String toString() {
  	return "File " + name + " " + type + " "+attribute+" "+parameters;
  }
  
  public void add(XMLNode child) {
    super.add(child);
    if (child instanceof File) {
      if (subFiles == null) subFiles = new Vector();
      subFiles.add(child);
    }
    
  }
  
  public boolean remove(XMLNode child) {
    boolean ret = super.remove(child);
    // subFiles is still null until a File child is added, so the null check prevents a failure
    // when no File child exists.
    if (child instanceof File && subFiles != null) {
      subFiles.remove(child);
    }
    return ret;
  }
}
