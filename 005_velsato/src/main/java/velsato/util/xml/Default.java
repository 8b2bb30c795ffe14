/*
 * Holds the default library set. add accepts only Library children, and getLibraries returns the
 * inherited children list itself, not a copy.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import java.util.Vector;

/**
 * Encapsulates the default library settings
 */
public class Default extends XMLNode {

  public Default() {
  }
  
  public void add(XMLNode child) {
    if (child instanceof Library) {
      super.add(child);
    }
  }

  public Vector getLibraries() {
    return children;
  }

}
