/*
 * Lists the five parity settings a serial connection can use.
 */
package velsato.editor;

public enum SerialParity {
	EVEN,MARK,NONE,ODD,SPACE
}
