package velsato.editor;

import java.util.Hashtable;

/**
 * Result listener. It will be called back, when
 * a TCP/IP message is sent or received. 
 */
public interface ResultListener {
	
	/**
	 * Called for HTTP messages.
	 * @param connection the sender or receiver
	 * @param message in its sent or received state
	 * @param parameters of the message
	 */
	public void onResult(HttpConnection connection, HttpMessage message, Hashtable parameters);

}
