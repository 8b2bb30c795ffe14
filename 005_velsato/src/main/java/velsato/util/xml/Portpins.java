/*
 * SimulationPeripheral whose getName always returns "Portpins".
 */
package velsato.util.xml;

public class Portpins extends SimulationPeripheral {
	public String getName() {
		return "Portpins";
	}
}
