package velsato.ise.framework.net.remote;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.editor.DataListener;
import velsato.editor.ExceptionListener;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.signal.NetErrorSignal;
import velsato.ise.framework.soap.NetPort;
import velsato.ise.framework.soap.SoapCommunicationException;
import velsato.ise.framework.soap.signals.AbstractControl;
import velsato.ise.framework.soap.signals.IRemoteSignal;
import velsato.ise.framework.soap.signals.UnknownSignalControl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dieser Adapter verwaltet die IRemoteSignal-Objecte die zwischen den VM
 * ueber Soap ausgetauscht werden. Er verteilt sie ueber die
 * RemoteSignalChannels.
 *
 * Remote Signale sind "echte" ISignale, d.h. ein RemoteSignalChannel kann 
 * (und soll) in der Verbindung jede beliebige Typen von Signalen transferieren.
 *
 */
public class RemoteSignalAdapter{

  private static Log log = LogFactory.getLog("velsato.ise.framework.net");
  // Die bekannten Kanaele, nach ihrer Id
  private Map channels;

  private NetPort port;

/**
 * Created during field initialisation, so setSoapNetPort registers this same listener instance on
 * whichever port it is given.
 */
private DataListener dataListener = createDataListener();

private ExceptionListener exceptionListener = createExceptionListener();


/**
 * Legt einen RemoteSignalAdapter ohne Port an.
 */
public RemoteSignalAdapter() {
  // Without a port, incoming signals can still be routed to channels, but sendSignal_remote sends
  // nothing until setSoapNetPort is called.
  channels = new Hashtable();
}// Konstruktor


/**
 * Legt einen RemoteSignalAdapter an.
 *
 * @param port NetPort in dem der Adapter verwendet werden soll.
 */
public RemoteSignalAdapter(final NetPort port) {
  log.info("new RemoteSignalAdapter - port: " + port);

  this.port = port;
  this.port.addExceptionListener(new ExceptionListener(){
    public final void newExceptionsOccured(){
      List l = getPort(RemoteSignalAdapter.this).getNewExceptions();
      Iterator i = l.iterator();
      while(i.hasNext()){
        logAdapterException(RemoteSignalAdapter.this, (Throwable)(i.next()));
      }
    }
  });
  channels = new Hashtable();
  this.port.addNewDataListener(dataListener);
  this.port.triggerListeners();
}

private DataListener createDataListener(){
  return new DataListener(){
    // Signals are handed to their channels before controls are handled, so signals in the same
    // batch are delivered even if a control makes handleUnknownControl disconnect the port.
    public final void newDataIncoming(){
      List l = getPort(RemoteSignalAdapter.this).getNewSignals();
      Iterator i = l.iterator();
      while(i.hasNext()){
        receiveSignal_remote((IRemoteSignal)(i.next()));
      }
      
      l = getPort(RemoteSignalAdapter.this).getNewControls();
      i = l.iterator();
      while(i.hasNext()){
        handleAdapterControl(RemoteSignalAdapter.this, (AbstractControl)(i.next()));
      }
    }
  };
}

private ExceptionListener createExceptionListener(){
  return new ExceptionListener(){
    public final void newExceptionsOccured(){
      List l = getPort(RemoteSignalAdapter.this).getNewExceptions();
      Iterator i = l.iterator();
      while(i.hasNext()){
        logAdapterException(RemoteSignalAdapter.this, (Throwable)(i.next()));
      }
    }
  };
}


/**
 * Fuegt einen Kanal zum echten Signaltransport hinzu
 *
 * @param channel der Kanal
 */
public void addChannel(RemoteSignalChannel channel){
  log.info(this + " addChannel: " + channel);
  // A channel with an id that is already known is ignored, and the first registered channel keeps
  // receiving signals for that id.
  if (!channels.containsKey(channel.getId())) {
    channels.put(channel.getId(), channel);
  }
}

/**
 * Beendet den Adapter.
 */
public void dispose() {
  log.info("Stoppe RemoteSignalAdapter...");
}


/**
 * Behandelt unbekannte Signale, die ueber den Port gemeldet werden,
 * und trennt dann die Verbindung.
 *
 * @param o AbstractControl
 */
private void handleUnknownControl(AbstractControl o) {
  // Only UnknownSignalControl causes any action; every other control is ignored.
  if (o instanceof UnknownSignalControl) {
    UnknownSignalControl c = (UnknownSignalControl) o;
    Logger logger = LoggerFactory.createLogger("VM");
    logger.error("Unknown signal received: " + c.getSignalName());
    port.disconnect();
  }
}


/**
 * Transformiert Exceptions in Strings und schreibt diese in den Error Log
 *
 * @param t Throwable
 */
private static void logException(Throwable t){
  Logger logger = LoggerFactory.createLogger("VM");
  logger.error(t.toString());
  StackTraceElement stackTrace[] = t.getStackTrace();
  // Each stack frame is written as its own error entry.
  for (int i = 0; i < stackTrace.length; i++) {
    logger.error(stackTrace[i].toString());
  }
}

/**
 * Nimmt ein IRemoteSignal entgegen und leitet das echte Signal weiter
 * an seinen entsprechenden Channel
 *
 * @param signal Das Signal
 */
public void receiveSignal_remote(IRemoteSignal signal){
  log.info(this + " receiveSignal: " + signal);
  // The "net_id" entry that sendSignal_remote sets on the sending side selects the target channel.
  String id = signal.getMap().getString("net_id");
  RemoteSignalChannel channel = ((RemoteSignalChannel)(channels.get(id)));
  if(channel != null){
    channel.receiveSignal_remote(signal);
  }else{
    // Signals whose id matches no registered channel are dropped after this warning.
    log.warn("There is remote signal channel with the id " + id);
    return;
  }
}

/**
 * Sendet die uebergebene IRemoteSignal an den Kommunikationspartner,
 * mit der angegebenen Id.
 *
 * @param signal IRemoteSignal
 * @param id Id des Kommunikationspartners
 */
public void sendSignal_remote(IRemoteSignal signal, String id){
  log.info(this + " sendSignal: " + signal + ", id: " + id);
  try {
    // The id is written into the signal's map before the port and type checks, so the signal is
    // changed even when nothing is sent.
    signal.getMap().put("net_id",id);
    if(port != null){
      // NetErrorSignale werden nicht ueber den Port verschickt.
      if (!(signal instanceof NetErrorSignal)) {
        port.sendSignal(signal);
      }
    }
  }
  catch (SoapCommunicationException ex) {
    log.error(this + " sendSignal failed: " + signal + ", id: " + id, ex);
  }
}


/**
 * Setzt den NetPort und meldet die Listener daran an
 *
 * @param port NetPort
 */
public void setSoapNetPort(NetPort port) {
  // Listeners are added to the new port; nothing is removed from a port that was set earlier.
  this.port = port;
  this.port.addExceptionListener(exceptionListener);
  this.port.addNewDataListener(dataListener);
  this.port.triggerListeners();
}

/**
 * Gibt den Namen dieses Adapters zurueck
 *
 * @return String
 */
public String toString(){
  return "RemoteSignalAdapter ("+port+")";
}

/**
 * Static access points the listener classes use to reach this adapter's port and handlers.
 */
public static NetPort getPort(RemoteSignalAdapter adapter){
  return adapter.port;
}

public static void logAdapterException(RemoteSignalAdapter adapter, Throwable t){
  logException(t);
}

public static void handleAdapterControl(RemoteSignalAdapter adapter, AbstractControl control){
  adapter.handleUnknownControl(control);
}

}
