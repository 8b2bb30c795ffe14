/*
 * Callback type whose single method is handed the affected HttpConnection.
 */
package velsato.editor;

public interface StatusListener {
	void onEvent( HttpConnection connection );

}
