/*
 * Enumerates five parity settings: even, mark, none, odd and space.
 */
package velsato.editor;

public enum Parity2 {
	EVEN,MARK,NONE,ODD,SPACE
}
