package velsato.ise.framework.net.remote;

import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.NetErrorSignal;
import velsato.ise.framework.soap.signals.IRemoteSignal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Der RemoteSignalChannel dient der signalbasierten Kommunikation zwischen 
 * den VM. Jedes Signal das in diesen Channel hineingelegt wird, wird ueber 
 * den Adapter verschickt. Weiterhin werden Signale, die von der Gegenseite
 * geschickt werden, an das Net weitergegeben.
 *
 */
public class RemoteSignalChannel implements ISignalReceiver, ISignalSender{

  private static Log log = LogFactory.getLog("velsato.ise.framework.net");
  /**
   * Adapter.
   */
  private RemoteSignalAdapter adapter;

  /**
   * Das Net, mit dem der Kanal verbunden ist.
   */
  private AbstractNet net;
  /**
   * Id dieser Verbindung
   */
  private String id;

  /**
   * Creates the RemoteSignalChannel.
   *
   * @param id String
   * @param adapter RemoteSignalAdapter
   */
  public RemoteSignalChannel(String id, RemoteSignalAdapter adapter) {
    log.debug("new RemoteSignalChannel - id: "+id + ", Adapter: " + adapter);

    this.id= id;
    this.adapter = adapter;
    // The channel registers itself here, so creating it is enough to receive signals for its id.
    // If the adapter already knows the id, this channel is not registered.
    this.adapter.addChannel(this);
  }

  /**
   * The last signal handed to the net; it only changes while a net is attached.
   */
  private ISignal currentSignal = null;
  public ISignal getCurrentSignal() {
    return this.currentSignal;
  }

  /**
   * Gibt die Id des Kanals zurueck.
   *
   * @return String
   */
  public String getId(){
    return id;
  }

  /**
   * Gibt das Net zurueck.
   *
   * @return AbstractNet
   */
  public AbstractNet getNet() {
    return net;
  }

  /**
   * Empfaengt einen Error und verschickt ihn
   *
   * @param msg NetStateMessage
   */
  public void receiveError(NetStateMessage msg){
    log.debug(this + " receiveError: " + msg);
    // Errors are wrapped as NetErrorSignal and tagged with this channel's id. The adapter does not
    // send them over its port.
    adapter.sendSignal_remote(new NetErrorSignal(msg), id);
  }

  /**
   * Bekommt ein Signal gesagt welches verschickt werden soll
   *
   * @param signal ISignal
   */
  public void receiveSignal(ISignal signal){
    log.debug(this + " receiveSignal: " + signal);
    // Null signals are dropped here instead of being tagged and sent.
    if (signal != null) {
      adapter.sendSignal_remote(signal, id);
    }
  }

  /**
   * Uebergibt ein Signal, welches emfangen wurde
   *
   * @param signal IRemoteSignal
   */
  public void receiveSignal_remote(IRemoteSignal signal){
    log.debug(this + " receiveSignal_remote: " + signal);
    // Checked first so that error signals go to the net as errors and are never forwarded as
    // ordinary signals. Without a net they are dropped.
    if(signal instanceof NetErrorSignal){
      if(net != null){
        net.sendError(((NetErrorSignal)signal).getNetError());
      }
    }else if(signal instanceof ISignal){
      // Remote signals that are neither of these types are ignored.
      sendSignal((ISignal)signal);
    }
  }

/**
 * Sendet ein Signal.
 *
 * @param signal ISignal
 */
public void sendSignal(ISignal signal){
  log.debug(this + " sendSignal: " + signal);
  if(net != null){
    currentSignal = signal;
    // This channel is passed along as the sender of the signal.
    net.sendSignal(signal, this);
  }
}
  /**
   * Setzt das Net, mit dem der Kanal verbunden ist.
   *
   * @param net AbstractNet
   */
  public void setNet(AbstractNet net) {
    this.net = net;
  }

  /**
   * Gibt einen String zurueck, der die Klasse beschreibt.
   *
   * @return String
   */
  public String toString(){
    return "RemoteSignalChannel ("+id+")";
  }
}
