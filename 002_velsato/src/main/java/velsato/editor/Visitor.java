package velsato.editor;

import java.util.Hashtable;

/**
 * Visitor. A visitor will be called back, when
 * a TCP/IP message is sent or received. 
 */
public interface Visitor {
	
	/**
	 * Visit for HTTP messages.
	 * @param connection the sender or receiver
	 * @param message in its sent or received state
	 * @param parameters of the message
	 */
	public void visit(HttpConnection connection, HttpMessage message, Hashtable parameters);

}
