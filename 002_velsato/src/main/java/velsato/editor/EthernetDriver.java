/*
 * Registers an Ethernet communication driver and builds one EthernetPort for each network
 * interface the platform reports. On construction it collects the identification protocols whose
 * item list contains "Ethernet", then walks every interface. Both collections are static and are
 * created in the static initializer, so all instances share them. Construction is refused once
 * DriverFactory already holds an "EthernetDriver" entry. Interfaces whose port cannot be built are
 * skipped and logged at debug level.
 */
package velsato.editor;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EthernetDriver
    implements CommDriverProvider {

  private static final Log log = LogFactory
      .getLog("velsato.framework.comm.driver.ethernet.EthernetDriver");
  private static final LibraryFactory frameworkLog = LibraryFactory
      .getInstance("velsato.framework.comm");
  /**
   * Ports stored under the interface name from NetworkInterface.getName.
   */
  private static HashMap interfacesByName;
  /**
   * Identification protocols that list this driver's name, filled by the constructor and returned
   * by getDrivers.
   */
  private static ArrayList drivers;

  public static String getDriverName() {
    return "Ethernet";
  }

  public final List getDrivers() {
    return drivers;
  }

  public String toString() {
    return "Ethernet Driver";
  }

  public EthernetDriver()
      throws InstantiationException {
    // Refusing a second instance keeps the static drivers list and port map from being filled
    // twice.
    if (DriverFactory.hasDriver("EthernetDriver"))
      throw new InstantiationException(
          "This class may not be instantiated more than once!");
    ItemSource[] availableDrivers = DriverFactory
        .getIdentificationProtocols();
    for (int i = 0; (availableDrivers != null) && (i < availableDrivers.length); i++) {
      List items = availableDrivers[i].getItems();
      if (items.contains(getDriverName())) {
        drivers.add(availableDrivers[i]);
      }
    }
    try {
      Enumeration it = NetworkInterface.getNetworkInterfaces();
      while (it.hasMoreElements()) {
        NetworkInterface ni = (NetworkInterface) it.nextElement();
        try {
          // A FormatException only drops this interface, so the loop goes on with the rest.
          registerInterface(ni);
        } catch (FormatException fe) {
          // interface is skipped
          log.debug("Failed adding network interface!", fe);
        }
      }
    } catch (SocketException e) {
      // When frameworkLog.isAvailable() is true, the constructor returns without logging the
      // SocketException; only otherwise is it written to the debug log.
      if (frameworkLog.isAvailable())
        return;
      log.debug("Failed loading ethernet driver!", e);
    }
  }

  private CommDriver registerInterface(NetworkInterface ni)
      throws FormatException {
    EthernetPort driver = new EthernetPort(this, ni);
    String name = driver.getDriverName();
    if (interfacesByName.containsKey(name))
      interfacesByName.remove(name);
    interfacesByName.put(ni.getName(), driver);
    return driver;
  }

  static {
    if (imageLoader != null)
      imageLoader.getImageStream("ethernet.gif");
    interfacesByName = new HashMap();
    drivers = new ArrayList();
  }
}
