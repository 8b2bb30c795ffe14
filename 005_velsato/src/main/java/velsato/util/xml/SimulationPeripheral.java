package velsato.util.xml;

/**
 * A SimulationPeripheral does support any GUI attributes but can have
 * a name and child components. 
 */
public abstract class SimulationPeripheral extends SimulationComponent {

}
