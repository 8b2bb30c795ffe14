package velsato.util.xml;

/**
 * Physical device
 *
 */
public class GraphicsDevice extends SimulationDevice {

}
