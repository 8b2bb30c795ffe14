/*
 * A simulation peripheral labelled "Flash" whose format string is empty until it is set.
 */
package velsato.util.xml;

/**
 * Flash memory format 
 *
 */
public class Flash extends SimulationPeripheral {

  public String format="";
  
  public Flash() {    
  }
  
  public String getName() {
    return "Flash";
  }

  public String getFormat() {
    return format;
  }
}
