/*
 * Parser states in order of progress; getStates returns a fresh array the caller may change.
 */
package velsato.editor;

public enum ParseState {
	PROCESSING_HEADER, PROCESSING_ATTRIBUTES, PROCESSING_CRLF, PROCESSING_BODY, READY, ERROR;

	public static ParseState[] getStates() {
		return ((ParseState[])ParseState.values().clone());
	}
}
