package velsato.editor;

/**
 * The type of flow control used for serial communication: none,
 * RTS/CTS or XON/XOFF.
 */
public enum SerialFlowControl {

	/**
	 * Declaration order fixes the ordinals; reordering changes ordinal() and compareTo results.
	 */
	NONE,
	RTS_CTS,
	XON_XOFF
}
