/*
 * Control message of type unknown_signal carrying a signal name under the signalname key of the
 * inherited map; the one-argument constructor stores it and getSignalName reads it back.
 */
package velsato.ise.framework.soap.signals;

import velsato.editor.SoapData;

public class UnknownSignalControl extends AbstractControl {

	public static final String COMMAND = "command";
	public static final String COMMAND_UNKNOWN_SIGNAL = "unknown_signal";
	
	public static final String SIGNAL_NAME = "signalname";


	public UnknownSignalControl(String signalname) {
		map.put(SIGNAL_NAME,signalname);
	}
	
	public UnknownSignalControl() {
	}

	public String getTypeName() {
		return UnknownSignalControl.COMMAND_UNKNOWN_SIGNAL;
	}

	public SoapData createNewData() {
		return new UnknownSignalControl();
	}

	public String getSignalName() {
		return (String)this.map.get(SIGNAL_NAME);
	}
}
