/*
 * Abstract base for a connection that is known by an internal and an external ID and reports
 * events to three listener lists: new data, exceptions and disconnection. Instances are built
 * reflectively by createInstance, which calls init to set the IDs and the SessionListener.
 * Disconnecting sends the internal ID to that listener, clears the connected flag and, via
 * disconnectInternal or triggerListeners, notifies the disconnection listeners. Subclasses supply
 * receiveDataInternal to handle incoming HTTP messages with their parameters.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class RemoteConnection {

  public static final byte CR_BYTE = 13;
  public static final byte LF_BYTE = 10;

  public String m_internalID;

  public String m_externalID;

  public boolean m_isConnected = true;

  public boolean m_hasTimeout;

  public SessionListener m_sender;
  public List m_newDataListeners = new ArrayList();
  public List m_exceptionListeners = new ArrayList();
  public List m_disconnectedListeners = new ArrayList();

  /**
   * The class must be a RemoteConnection subclass with an accessible no-argument constructor; any
   * failure to instantiate or cast is swallowed and null is returned, so callers have to check the
   * result.
   */
  public static RemoteConnection createInstance(Class theclass, String internalID, String externalID, SessionListener sender) {
    RemoteConnection conn = null;
    try {
      conn = (RemoteConnection) theclass.newInstance();
      conn.init(internalID, externalID, sender);
    } catch (Exception e) {

    }
    return conn;
  }
  public void init(String internalID, String externalID, SessionListener sender) {
    m_internalID = internalID;
    m_externalID = externalID;
    m_sender = sender;
  }

  public abstract void receiveDataInternal(HttpMessage header, Hashtable parameters);

  public String getInternalID() {
    return m_internalID;
  }

  public String getExternalID() {
    return m_externalID;
  }

  public boolean isConnected() {
    return m_isConnected;
  }

  public boolean hasTimeout() {
    return m_hasTimeout;
  }

  /**
   * Adding the same listener twice is ignored, so each listener is notified at most once per fire.
   */
  public void addNewDataListener(DataListener listener) {
    if (!m_newDataListeners.contains(listener)) {
      m_newDataListeners.add(listener);
    }
  }
  public void removeNewDataListener(DataListener listener) {
    m_newDataListeners.remove(listener);
  }

  /**
   * Listeners are called in the order they were added; adding or removing a new-data listener from
   * inside a callback makes the iterator throw ConcurrentModificationException.
   */
  public void fireNewData() {
    DataListener current;
    for (Iterator it = m_newDataListeners.iterator(); it.hasNext();) {
      current = (DataListener) it.next();
      current.newDataIncoming();
    }
  }

  public void addExceptionListener(ExceptionListener listener) {
    if (!m_exceptionListeners.contains(listener)) {
      m_exceptionListeners.add(listener);
    }
  }
  public void removeExceptionListener(ExceptionListener listener) {
    m_exceptionListeners.remove(listener);
  }

  public void fireException() {
    ExceptionListener current;
    for (Iterator it = m_exceptionListeners.iterator(); it.hasNext();) {
      current = (ExceptionListener) it.next();
      current.newExceptionsOccured();
    }
  }

  public void addDisconnectedListener(DisconnectedListener o) {
    if (!m_disconnectedListeners.contains(o)) {
      m_disconnectedListeners.add(o);
    }
  }
  public void removeDisconnectedListener(DisconnectedListener o) {
    m_disconnectedListeners.remove(o);
  }

  public void fireDisconnected() {
    DisconnectedListener o;
    for (Iterator it = m_disconnectedListeners.iterator(); it.hasNext();) {
      o = (DisconnectedListener) it.next();
      o.disconnected();
    }
  }

  /**
   * Only records the timeout; it neither disconnects nor notifies any listener.
   */
  public void timeoutInternal() {
    m_hasTimeout = true;
  }

  /**
   * Unlike disconnect, this also tells the disconnection listeners.
   */
  public void disconnectInternal() {
    disconnect();
    fireDisconnected();
  }

  /**
   * The sender is notified with the internal ID before the flag is cleared, so a sender that calls
   * isConnected still sees true.
   */
  public void disconnect() {
    m_sender.onMessage(m_internalID);
    m_isConnected = false;
  }

  /**
   * Notifies disconnection listeners only after a disconnect has cleared the flag; while connected
   * it does nothing.
   */
  public void triggerListeners() {
    if (!m_isConnected)
      fireDisconnected();
  }

}
