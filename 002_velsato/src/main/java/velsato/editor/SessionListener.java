/*
 * Callbacks for messages, changed message fields and remote connection events.
 */
package velsato.editor;

import java.util.Hashtable;

public interface SessionListener{
	void onMessage(String message);
	void onChange(HttpMessage msg, String field, Hashtable changed);
	void onEvent(RemoteConnection conn);
}
