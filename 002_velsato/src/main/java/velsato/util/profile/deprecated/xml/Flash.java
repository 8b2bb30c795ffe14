/*
 * Simulation peripheral named Flash that carries a format string, which is empty by default.
 */
package velsato.util.profile.deprecated.xml;

public class Flash extends SimulationPeripheral {

  private static final long serialVersionUID = 1L;
  
  public String format = "";

  public String getName(){ return "Flash"; }
  
  public String getFormat(){ return format; }
  
}
