/*
 * Wraps every port identifier reported by the gnu.io library in one entry, collected once into a
 * shared static list that getPorts enumerates. Static initializers run in the order written, so
 * the LibraryFactory call for "velsato.framework.comm" runs before the identifiers are read. Each
 * entry is keyed by the port name, and find opens the port and wraps it in a serial or generic
 * connection adapter.
 */
package velsato.editor;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.util.Enumeration;
import java.util.Vector;

public final class CommPortEntry implements ValueAccessor {
	
	private CommPortIdentifier portIdentifier;
	
	static{
	  LibraryFactory.getInstance("velsato.framework.comm");
	}
	
	/**
	 * Read once at class load and drained by the block below, so it is spent after initialization.
	 */
	private static final Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
	
	private final static Vector allPorts = new Vector();
	
	static {
		while (portIdentifiers!=null && portIdentifiers.hasMoreElements()){
			CommPortEntry entry = new CommPortEntry( (CommPortIdentifier )portIdentifiers.nextElement( ));
			allPorts.add(entry);
		}
	}
	
  
	
  private CommPortEntry( ) {
  }
  
  
  private CommPortEntry( CommPortIdentifier portIdentifier ){
    this.portIdentifier = portIdentifier;
  }
  
  public final String getKey() {
    return portIdentifier.getName();
  }

  public static Enumeration getPorts() {
    return allPorts.elements();
  }
  
  /***
   * Liefert den Typ des Datenterminals
   * @see {@link CommPortIdentifier}
   */
  public final int getCount( ) {
    return portIdentifier.getPortType();
  }
  
  /***
   * Liefert, ob das Datenterminal gerade belegt ist.
   */
  public final synchronized boolean isValid() {
	  return portIdentifier.isCurrentlyOwned();
  }
  
  
  /**
   * Label and idx go to gnu.io open as the owner name and the timeout in milliseconds; any
   * failure, such as the port being in use, becomes a ValidationException carrying only the
   * message.
   */
  public final synchronized CommConnection find(String label, int idx) throws ValidationException{
	  try {
		  CommPort commPort;
		  if ((commPort = portIdentifier.open(label,idx)) instanceof SerialPort)
			  return new RxtxSerialPortAdapter( (SerialPort)commPort);
		  else
			  return new RxtxCommPortConnection(commPort);
	  }
	  catch (Exception e) {
		throw new ValidationException(e.getMessage());
	  }
  }
}
