package velsato.ide;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import velsato.util.display.ImageStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Driver providing the network interfaces of a PC as ports
 */
public class EthernetDriver implements DeviceDriver {
  /**
   * Log for this Ethernet driver
   */
  private static final Log log = LogFactory.getLog("velsato.framework.comm.driver.ethernet.EthernetDriver");
  /**
   * Framework log
   */
  private static final LogRegistry commLog = LogRegistry.getLogger("velsato.framework.comm");
  /** Icon for the ethernet driver */
  private static ImageStream icon = ( imageLoader!=null)
    ?imageLoader.getImageStream( "ethernet.gif") //$NON-NLS-1$
    :null;
  /** Map containing all network connections */
  private static HashMap connections = new HashMap();
  /** List with protocols known for this driver */
  private static ArrayList drivers = new ArrayList();

  /**
   * Constructor for {@link EthernetDriver}.
   */
  public EthernetDriver() throws InstantiationException {
    // Only one instance may exist. The connections and protocol lists are static, so a second
    // instance would add protocols again.
    if(DriverRegistry.isDriverLoaded( "EthernetDriver")) { //$NON-NLS-1$
      throw new InstantiationException("This class may not be instantiated more than once!");
    }
    // collect the registered protocols for this driver
    ItemRegistry[] regEntries = DriverRegistry.getIdentificationProtocols();
    // A null registry result is allowed. Only entries registered for this driver's name "Ethernet"
    // are kept.
    for(int curEntry=0;null!=regEntries && curEntry<regEntries.length;curEntry++) {
      if(regEntries[curEntry].getRegistered().contains(getName())) { // entry of interest
        drivers.add(regEntries[curEntry]);
      }
    }

    // load all existing ports
    try {
      // now add all available network interfaces:
      Enumeration portIds = NetworkInterface.getNetworkInterfaces();
      // An interface that fails with DeviceException is skipped, and the remaining interfaces are
      // still added.
      while(portIds.hasMoreElements()) {
        try {
          // add port
          addInterface((NetworkInterface) portIds.nextElement());
        } catch(DeviceException e) {
          if(commLog.isEnabled()) {
            commLog.debug("Failed adding network interface!",e);
          } else {
            log.debug("Failed adding network interface!", e);
          }
        }
      }
    } catch(SocketException e) {
      // Errors go to the framework log when it is enabled, and otherwise to the debug log. The
      // same split is used throughout this class.
      if(commLog.isEnabled()) {
        commLog.error("Failed loading ethernet driver!",e);
      } else {
        log.debug("Failed loading ethernet driver!", e);
      }
    }

  }

  /**
   * Add a new port for the given network interface.
   * 
   * @param iface Interface to add
   * @return The newly added port
   * @throws DeviceException in case the port could not be created
   */
  private TargetDevice addInterface(NetworkInterface iface) throws DeviceException {
    EthernetPort result = new EthernetPort(this, iface);
    String networkIfaceName = result.getName();

    // remove existing port
    if(connections.containsKey(networkIfaceName)) {
      connections.remove(networkIfaceName);
    }
    // Stored under the interface name. A later port with the same key replaces the earlier one.
    connections.put(iface.getName(), result);

    return result;
  }

  /**
   * {@inheritDoc}
   */
  public final String getName() {
    return "Ethernet"; //$NON-NLS-1$
  }

  /**
   * {@inheritDoc}
   */
  public final List getChildren() {
    // Returns a copy, so callers cannot change the port map.
    return new ArrayList(connections.values());
  }

  /**
   * {@inheritDoc}
   */
  public final List getRoots() {
    // Returns the shared static list itself, not a copy.
    return drivers;
  }

  /**
   * {@inheritDoc}
   */
  public final void refresh() {
    // Refresh only logs the interfaces found. It never adds or removes ports.
    boolean traceActive = commLog.isEnabled();

    if(traceActive) {
      commLog.info("Searching for available network interfaces...");
    } else {
      log.debug("Searching for available network interfaces...");
    }

    try {
      Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
      while(networkInterfaces.hasMoreElements()) {
        NetworkInterface iface = (NetworkInterface) networkInterfaces.nextElement();
        Enumeration addresses = iface.getInetAddresses();
        List ipAddresses = new ArrayList();
        // Counts every address, loopback included. ipAddresses holds only non-loopback ones.
        int numAddresses = 0;
        while(addresses.hasMoreElements()) {
          InetAddress address = (InetAddress)addresses.nextElement();
          numAddresses++;
          if(!address.isLoopbackAddress()) {
            ipAddresses.add(address.getHostAddress());
          }
        }

        // An interface with no address is logged as not available. One with only loopback
        // addresses is not logged at all.
        if(numAddresses==0) {
          if(traceActive) {
            commLog.info(iface.getDisplayName()+" (not available)");
          } else {
            log.debug(iface.getDisplayName()+" (not available)");
          }
        } else if (!ipAddresses.isEmpty()) {
          if(traceActive) {
            commLog.info(iface.getDisplayName()+" "+ipAddresses);
          } else {
            log.debug(iface.getDisplayName()+" "+ipAddresses);
          }
        }
      } // for all network interfaces

      if(traceActive) {
        commLog.info("Ready.");
      } else {
        log.debug("Ready.");
      }
    } catch(SocketException e) {
      if(traceActive) {
        commLog.error("Failed listing network interfaces!",e);
      } else {
        log.debug("Failed listing network interfaces!", e);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public final ImageStream getImageStream() {
    return icon;
  }

  /**
   * {@inheritDoc}
   */
  public final String getDescription() {
    return "EthernetDriver"; //$NON-NLS-1$
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return "Ethernet Driver"; //$NON-NLS-1$
  }
}
