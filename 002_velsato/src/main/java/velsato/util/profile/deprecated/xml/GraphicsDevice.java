/*
 * Simulation device subtype with no fields or methods of its own.
 */
package velsato.util.profile.deprecated.xml;

public class GraphicsDevice extends SimulationDevice {

  private static final long serialVersionUID = 1L;

}
