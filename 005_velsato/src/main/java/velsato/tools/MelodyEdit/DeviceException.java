package velsato.tools.MelodyEdit;

/**
 * A detail of a Device cannot be read.
 */
public class DeviceException extends Exception {

	private static final long serialVersionUID = 1L;
}
