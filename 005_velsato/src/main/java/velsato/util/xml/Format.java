/*
 * Holds a format's version, format text and file format type next to the name inherited from
 * XMLNode, and builds a display description and an equality test from them.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import velsato.tools.MelodyEdit.VelsaToMessages;

/**
 * Format definition
 * */
public class Format extends XMLNode {
  
  public String version = "";
  
  public String format = "";
  
  public FileFormatType type;
  
  public String toString() {
    return name+" "+version+" "+format;
  }
  
  public String getDescription() {
    String ret = VelsaToMessages.getMessage(name);
    // A message beginning with XXX is taken as having no translation, so the raw name is shown
    // instead.
    if(ret.startsWith("XXX")) {
      ret = name;
    }    
    // Version and format each add a line only when non-empty; e.g. version "2" with an empty
    // format gives the text plus "\nVersion: 2".
    return ret+(version.length()>0?"\nVersion: "+version:"")+(format.length()>0?"\nFormat: "+format:"");
  }
  
  public void setFileFormatType(FileFormatType type) {
    this.type = type;
  }
  
  public FileFormatType getType() {
    return type;
  }
  
  /**
   * Equal only when name, version, format and type all match; any non-Format argument gives false.
   */
  public boolean equals(Object obj) {
    if(obj instanceof Format) {
      Format f = (Format)obj;
      if(this.name.equals(f.name) && this.version.equals(f.version)
        && this.format.equals(f.format) && this.type.equals(f.type)) {
          return true;
        } 
      return false;
    } 
    return false;
  }
  
}
