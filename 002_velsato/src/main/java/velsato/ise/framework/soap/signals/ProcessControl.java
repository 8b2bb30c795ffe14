/*
 * Control message written as a process element; its constants name the map keys id and command and
 * the command values id, alive and disconnect.
 */
package velsato.ise.framework.soap.signals;

import velsato.editor.SoapData;

public class ProcessControl extends AbstractControl {
	
	public static final String ID = "id";

	public static final String COMMAND = "command";
	public static final String COMMAND_ID = "id";
	public static final String COMMAND_ALIVE = "alive";
	public static final String COMMAND_DISCONNECT = "disconnect";

	public ProcessControl() {
	}
	
	public String getTypeName() {
		return "process";
	}

	public SoapData createNewData() {
		return new ProcessControl();
	}
}
