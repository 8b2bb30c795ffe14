/*
 * IOType whose getName always returns the fixed text "PWM".
 */
package velsato.util.xml;

public class PWM extends IOType {
	public String getName() {
		return "PWM";
	}
}
