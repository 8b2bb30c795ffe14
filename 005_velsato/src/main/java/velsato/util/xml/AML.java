/*
 * Sorts parsed child nodes into three groups. Library nodes join the inherited children list,
 * Default and Alternative nodes go into their own vectors with this node set as parent, and any
 * other node is dropped.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import java.util.Vector;

/**
 * Library settings with default and alternative library sets
 */
public class AML extends XMLNode {

  public Vector _default = new Vector();
  public Vector alternative = new Vector();

  public void add(XMLNode child) {
    if (child instanceof Library) {
      super.add(child);
    } else if (child instanceof Default) {
      _default.add(child);
      child.setParent(this);
    } else if (child instanceof Alternative) {
      alternative.add(child);
      child.setParent(this);
    }
  }

  public Vector getLibraries() {
    return children;
  }

  /**
   * Builds one entry per alternative set, each being that set's own library Vector, so callers get
   * a list of lists.
   */
  public Vector getAlternatives() {
    Vector ret = new Vector();    
    for(int i=0; i<alternative.size(); i++) {
      ret.add(((Alternative)alternative.get(i)).getLibraries());      
    }
    return ret;
  }
  
  /**
   * Unlike getAlternatives, addAll merges every default set's libraries into one flat list.
   */
  public Vector getDefault() {
    Vector ret = new Vector();    
    for(int i=0; i<_default.size(); i++) {
      ret.addAll(((Default)_default.get(i)).getLibraries());      
    }
    return ret;
  }
}
