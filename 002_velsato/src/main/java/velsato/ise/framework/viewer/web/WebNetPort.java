/*
 * A connection that only sends: receiving does nothing, and sendData passes a new, empty message
 * and value table to the listener held in m_sender, along with m_internalID. The three-argument
 * constructor hands both ids and the listener to init.
 */
package velsato.ise.framework.viewer.web;

import java.util.Hashtable;

import velsato.editor.RemoteConnection;
import velsato.editor.HttpMessage;
import velsato.editor.ResourceException;
import velsato.editor.SessionListener;

/**
 * A net port used together with WebViewer.
 *
 */
public class WebNetPort extends RemoteConnection {

    public WebNetPort(){
        super();
    }
    
    public WebNetPort(String httpid, String internalID, SessionListener sender) {
        super();
        init(httpid, internalID, sender);
    }

    /**
     * Empty implementation. Nothing to receive.
     */
    @Override
    public void receiveDataInternal(HttpMessage datagram, Hashtable received) {}

    public synchronized void sendData() throws ResourceException {
        // Fails at once with a ResourceException while m_isConnected is false, before any message
        // is built.
        if (!m_isConnected) {
            throw new ResourceException("Connection abborted!");
        }
        HttpMessage datagram = new HttpMessage();
        Hashtable valuesToSend = new Hashtable();
        // This method fills in neither the message nor the table; whatever goes into them is up to
        // the listener's onChange.
        m_sender.onChange(datagram, m_internalID, valuesToSend);
    }
}
