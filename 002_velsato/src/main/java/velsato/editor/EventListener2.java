/*
 * Callback interface that receives the HttpConnection an event concerns.
 */
package velsato.editor;

public interface EventListener2 {
	void onEvent( HttpConnection connection );

}
