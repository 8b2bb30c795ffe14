package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * The name of the background
 */
public class Background extends XMLNode implements SimulationAcceptable {

  /** name */
  public String name;

  /**
   * Returns the name field as parsed, or null if it was never set.
   */
  public String getName() {
    return name;
  }
  
}
