package velsato.ise.framework.net;

import velsato.editor.AbstractDesktopComponent;
import velsato.ise.framework.signal.ISignal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Connector allows a connectable (e.g. a component) to connect
 * to a Net and thereby to send and receive ISignals.
 * 
 * (see Connector on the Net, _InternalConnector in the Component)
 *   
 *                       [Connector]
 *  [component] -- [_InternalConnector]
 *                       [Connector]
 *  [component] -- [_InternalConnector]
 *                       [Net]
 *  
 * 
 * Every Connector has an Id which is used for associating them with a specific
 * part of the connectable in order to evaluate them.
 * A Connector has its _InternalConnector with a separate Net.
 */
public class Connector implements ISignalReceiver, ISignalSender {

  private static Log log = LogFactory.getLog("velsato.ise.framework.net");

  /** The connectable to which this Connector is attached */
  private AbstractDesktopComponent connectable;

  /** The current signal traveling on the Net for this Connector */
  private ISignal currentSignal = null;

  /** The current state of the Connector */
  private NetStateMessage error;

  /** The Id for this Connector */
  private String id;

  /** The connector which connectes to the internal connectable */
  private _InternalConnector internalConnector;

  /** The Net to which this Connector is associated */
  private AbstractNet net;

  /**
   * Constructs a Connector.
   * @param id The id of the new Comnnector
   * @param con The connectable to which the Connector is attached
   */
  public Connector(String id, AbstractDesktopComponent con) {
    log.info("new Connector '" + id + "' @ " + con.getName());
    this.connectable = con;
    this.id = id;
    // The internal connector starts without a net, so its net must be set before addInternalNode
    // is called.
    internalConnector = new _InternalConnector(this);
  }

  /**
   * Connects a node to the internalConnector.
   * @param node The internal receiver to be added.
   */
  public void addInternalNode(ISignalReceiver node) {
    // Throws NullPointerException if the internal connector has no net yet.
    internalConnector.getNet().addNode(node);
  }

  /**
   * @return The corresponding connectable
   */
  public AbstractDesktopComponent getConnectable() {
    return connectable;
  }

  /**
   * @return The current signal traveling around the Net of this Connector
   */
  public ISignal getCurrentSignal() {
    return currentSignal;
  }

  /**
   * @return The id of the Connector
   */
  public String getId() {
    return id;
  }

  /**
   * @return The internal connector
   */
  public _InternalConnector getInternalConnector() {
    return internalConnector;
  }

  /**
   * @return The Net corresponding to the Connector
   */
  public AbstractNet getNet() {
    return net;
  }

  /**
   * Receives an error from the Net and propagates it to the _InternalConnector.
   * In order to minimize the notifications only the first one is passed.
   * 
   * @param error The error to be received by this connectr
   */
  public void receiveError(NetStateMessage error) {
    log.warn(this + " error: " + error);
    // The error field is shared with sendError. Storing it before forwarding ends any echo: when
    // the same message comes back through sendError, the equality check stops it.
    if (this.error == null || this.error.equals(error) == false) {
      this.error = error;
      internalConnector.sendError(this.error);
    }
  }

  /**
   * Receives a ISignal from the Net and propagates it to the _InternalConnector.
   * @param signal The signal to be received by this Connector.
   */
  public void receiveSignal(ISignal signal) {
    log.debug(this + " receiving from " + net + ":\n\t" + signal);
    // Identity check: a signal is passed in only when it is not the object this connector last
    // sent, so its own output is not fed back to the component. Null, meaning a disconnect, is
    // always passed.
    if ((signal != currentSignal) | (signal == null)) {
      internalConnector.sendSignal(signal);
    }
  }

  /**
   * Sends an error to the Net on which this Connector is attached.
   * In order to minimize the notifications only the first one is passed.
   * 
   * @param error The error to be sent by this Connector
   */
  public void sendError(NetStateMessage error) {
    log.warn(this + " error: " + error);
    // The error is remembered even when there is no net, so the same error is not sent later
    // either.
    if (this.error == null || this.error.equals(error) == false) {
      this.error = error;
      if (net != null) {
        net.sendError(error);
      }
    }
  }

  /**
   * Sends a signal to the Net on which this Connector is attached.
   * @param signal The ISignal to be sent by this Connector
   */
  public void sendSignal(ISignal signal) {
    log.debug(this + " sending on " + net + ":\n\t" + signal);
    // Recorded before the net is told, and even without a net, because SimpleNet reads
    // getCurrentSignal() from its only remaining sender.
    currentSignal = signal;
    if (net != null) {
      net.sendSignal(signal, this);
    }
  }

  /**
   * Sets the Net to which this Connector is attached.
   * @param net The Net to connect to this Connector
   */
  public void setNet(AbstractNet net) {
    this.net = net;
  }

  /**
   * Returns the informations about this Connector.
   * @return The informations about this Connector 
   */
  public String toString() {
    return "Connector (" + id + ") @ " + connectable;
  }

  /**
   * Static helpers let the inner class reach the outer id and log.
   */
  private static String idOf(Connector con) {
    return con.id;
  }

  private static Log getLog() {
    return log;
  }

  /**
   * Class which creates a particular Connector in a connectable.
   */
  public class _InternalConnector implements ISignalReceiver, ISignalSender {

    /** The Connector corresponding to this specialized _InternalConncetor */
    private Connector connector;

    /** The current signal traveling on the Net for this Connector */
    private ISignal currentSignal = null;

    /** The current state of the Connector */
    private NetStateMessage error;

    /** The Net corresponding to this _InternalConnector */
    private AbstractNet net;

    /**
     * Constructs a _InternalConnector.
     * @param con The connector corresponding to this new _InternalConnector
     */
    public _InternalConnector(Connector con) {
      // Connector.this is the same object that the Connector constructor passes as con.
      getLog().debug(
        "new InternalConnector " + idOf(Connector.this));
      connector = con;
    }

    /**
     * @return The current signal traveling around the Net of this _InternalConnector
     */
    public ISignal getCurrentSignal() {
      return currentSignal;
    }

    /**
     * @return The id of the _InternalConnector
     */
    public String getId() {
      return idOf(Connector.this);
    }

    /**
     * @return The Net corresponding to the _InternalConnector
     */
    public AbstractNet getNet() {
      return net;
    }

    /**
     * Receives an error from the Net which is forwarded to the connectable.
     * In order to minimize the notifications only the first one is passed.
     * 
     * @param error The error to be received by this _InternalConnector
     */
    public void receiveError(NetStateMessage error) {
      getLog().debug("error: " + error);
      if (this.error == null || this.error.equals(error) == false) {
        this.error = error;
        // This goes outward through the Connector, whose stored error stops an identical message
        // from coming back.
        connector.sendError(this.error);
      }
    }

    /**
     * Receives a signal from the Net of this _InternalConnector and passes it to the connectable.
     * @param signal The ISignal to be received by this _InternalConnector.
     */
    public void receiveSignal(ISignal signal) {
      getLog().debug(
        this + " receiving from " + net + ":\n\t" + signal);
      // Forwarded outward unconditionally; Connector.sendSignal records it as its current signal.
      connector.sendSignal(signal);
    }

    /**
     * Sends an error to the Net connected to this _InternalConnector.
     * 
     * @param error The error to be sent by this _InternalConnector
     */
    public void sendError(NetStateMessage error) {
      getLog().debug("error: " + error);
      // Without a net, the error is neither stored nor sent.
      if (net != null) {
        this.error = error;
        net.sendError(this.error);
      }
    }

    /**
     * Sends a signal to the Net connected to this _InternalConnector.
     * @param signal The ISignal to be sent by this _InternalConnector
     */
    public void sendSignal(ISignal signal) {
      getLog().debug(
        this + " sending on " + net + ":\n\t" + signal);
      if (net != null) {
        // The current signal changes only while attached to a net.
        currentSignal = signal;
        net.sendSignal(signal, this);
      }
    }

    /**
     * Sets the Net to which this _InternalConnector is attached.
     * @param net The Net to connect to this _InternalConnector
     */
    public void setNet(AbstractNet net) {
      this.net = net;
    }

    /**
     * Returns the informations about this _InternalConnector.
     * @return The informations about this _InternalConnector 
     */
    public String toString() {
      return "Internal " + connector;
    }
  }

}
