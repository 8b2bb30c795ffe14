package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * One option a choise element
 *
 */
public class Choice extends XMLNode implements PropertyAcceptable {

  /** displayable name */
  public String name;

  /** value/key to set */
  public String value;

  /**
   * Falls back to value when no display name is set, and may return null.
   */
  public String toString() {
  	if(name==null) {
  		return value;
  	} else {
  		return name;
  	}
  }

}
