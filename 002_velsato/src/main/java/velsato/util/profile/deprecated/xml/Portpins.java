/*
 * Simulation peripheral whose name is always the fixed text Portpins.
 */
package velsato.util.profile.deprecated.xml;

public class Portpins extends SimulationPeripheral {

  private static final long serialVersionUID = 1L;
  
  public String getName(){ return "Portpins"; }

}
