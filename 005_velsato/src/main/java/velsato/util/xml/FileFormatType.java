package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import java.util.Vector;

/**
 * file format Objects
 * */
public abstract class FileFormatType extends BasicFormatType {

  /**
   * The value is ignored; the text comes from this node's own toString.
   */
  public String toString(Object value) {
    return toString();
  }

  /**
   * Parsing is not supported, so this always returns null.
   */
  public Object fromString(String s, Class targetClass) {
    return null;
  }

  public Vector getFormats() {
    Vector ret = new Vector();
    for (int i=0; i<children.size(); i++) {
      if (children.get(i) instanceof Format) {
        ret.add(children.get(i));
      }
    }
    return ret;
  }
  
  /** filed specific filter for the file fetcher window
   * @return single file filter as String */
  public abstract String getFileFilter();
  
  /**
   * This bypasses super.add. Each Format is linked back to this type so that Format.getType and
   * Format.equals can use it.
   */
  public void add(XMLNode child) {
    children.add(child);
    child.setParent(this);
    if(child instanceof Format) {
      ((Format)child).setFileFormatType(this);
    }    
  }
  
}
