package velsato.ide;

import com.ftdichip.ftd2xx.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velsato.util.display.ImageStream;

import jd2xx.JD2XX;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Driver for the USB interface.
 */
public class UsbDriver implements DeviceDriver
{
  /** The logger. */
  private static final Log log = LogFactory.getLog(
      "velsato.framework.comm.driver.usb.USBDriver");

  /** The logger from the framework logger registry. */
  private static final LogRegistry frameworkLog = LogRegistry.getLogger(
      "velsato.framework.comm");

  /** Preferences for the host. */
  private static final DeveloperSettings preferences = new DeveloperSettings(
      "velsato.framework.comm");

  /** The image for this driver. */
  private static ImageStream imageStream;

  /** Display names of the known libraries. */
  private static String[] libraryNames = { "FTD2XX FTDI Java Wrapper" ,
      "JD2XX FTDI Java Wrapper" };

  /** Preference keys of the libraries, indexed like the library index. */
  private static String[] libraryKeys = { "unspecified" , "FTD2XX" , "JD2XX" };

  /** The unspecified library. */
  private static final int UNSPECIFIED = 0;

  /** The FTD2XX library. */
  private static final int FTDCORP = 1;

  /** The JD2XX library. */
  private static final int JD2XX = 2;

  /** The index of the current library. */
  public static int libraryIndex = -1;

  /** The list of available libraries. */
  private static List availableLibraries = new ArrayList();

  /** The ports. */
  private static HashMap portMap;

  /** The port driver entries. */
  private static ArrayList ports;

  /** Additional device IDs that may be used for detection. */
  private static List deviceIds;

  /** Whether the device is reset automatically, stored in the preferences. */
  private static boolean autoReset;

  //look for image
  static {
    // Without a loader the image stays null, and getImageStream returns null.
    if (imageLoader != null) {
      imageStream = imageLoader.getImageStream("usb.gif");
    }
    // Static fields are initialized in textual order, so the logs, preferences and
    // availableLibraries are set before this block runs. false fills availableLibraries and picks
    // libraryIndex.
    checkLibraries(false);
    portMap = new HashMap();
    ports = new ArrayList();
    deviceIds = new ArrayList();
    initDeviceIds();
    autoReset = preferences.getBoolean("USB.autoreset", true);
  }

  /**
   * Check which native libraries can be loaded and select the preferred one.
   *
   * @param save
   *          if <code>true</code>, the list of available libraries and the
   *          selected library are left unchanged
   */
  private static void checkLibraries(boolean save)
  {
    boolean logInfo = frameworkLog.isEnabled();
    if (logInfo) {
      frameworkLog.info("checkLibraries() - start");
    } else {
      log.debug("checkLibraries() - start");
    }

    //check preferences
    String currentLibrary = preferences.get("USB.native.library", "unspecified");
    int preferredLibrary = UNSPECIFIED;
    // Keys match case-insensitively. An unknown or missing preference stays UNSPECIFIED.
    for (int i = 0; i < libraryKeys.length; i++) {
      if (libraryKeys[i].equalsIgnoreCase(currentLibrary)) {
        preferredLibrary = i;
        break;
      }
    }
    // libraryKeys is indexed by the library constants, but libraryNames is offset by one. For
    // example, JD2XX (2) maps to key "JD2XX" and to libraryNames[1].
    Integer prefLib = new Integer(preferredLibrary);

    //try to load the FTD2XX library
    try {
      // The class is only checked for presence here. The next call forces the native part to load.
      // Throwable is caught so that missing classes or native link errors count as the library
      // being unavailable.
      Class.forName("com.ftdichip.ftd2xx.Service", false, UsbDriver.class.getClassLoader());
      Service.listDevices();
      if (!save) {
        availableLibraries.add(new Integer(FTDCORP));
      }
    } catch (Throwable t) {
      if (logInfo) {
        frameworkLog.warn("Failed loading ftd2xx: " + t);
      } else {
        log.error("Failed loading ftd2xx: " + t);
      }
    }

    //try to load the JD2XX library
    try {
      Class.forName("jd2xx.JD2XX", false, UsbDriver.class.getClassLoader());
      new JD2XX();
      if (!save) {
        availableLibraries.add(new Integer(JD2XX));
      }
    } catch (Throwable t) {
      if (logInfo) {
        frameworkLog.warn("Failed loading jd2xx: " + t);
      } else {
        log.error("Failed loading jd2xx: " + t);
      }
    }

    //assign a new library, if necessary
    if (!save) {
      // The preferred library is used only if it loaded. Otherwise UNSPECIFIED (0) is left for
      // searchPorts to resolve.
      if (availableLibraries.contains(prefLib)) {
        libraryIndex = preferredLibrary;
      } else {
        libraryIndex = UNSPECIFIED;
      }
    }

    //report the result
    if (libraryIndex >= 1) {
      if (frameworkLog != null) {
        frameworkLog.debug("Using " + libraryNames[libraryIndex - 1]);
      }
    } else if (availableLibraries.size() == 0) {
      if (logInfo) {
        frameworkLog.warn("No USB driver found!");
      } else {
        log.error("No USB driver found!");
      }
      if (!save) {
        // -1 means no library loaded at all, which is different from 0, meaning not yet chosen.
        libraryIndex = -1;
      }
    } else {
      if (logInfo) {
        frameworkLog.debug("USB driver not specified yet");
      } else {
        log.info("USB driver not specified yet");
      }
    }
  }

  /**
   * Initialize the driver instance.
   *
   * @throws InstantiationException
   *           if there already exists a driver instance
   */
  public UsbDriver() throws InstantiationException
  {
    // Only one instance is allowed. The name checked matches getDescription.
    if (DriverRegistry.isDriverLoaded("USBDriver")) {
      throw new InstantiationException(
          "This class may not be instantiated more than once!");
    }

    ItemRegistry[] drivers = DriverRegistry.getIdentificationProtocols();
    for (int i = 0; drivers != null && i < drivers.length; i++) {
      ItemRegistry driver = drivers[i];
      List modes = driver.getRegistered();
      //add the new drivers
      if (modes.contains(this.getName())) {
        ports.add(driver);
      }
    }

    searchPorts();
  }

  /**
   * Changes the library to the one with the given display name and stores it
   * in the preferences.
   *
   * @param os
   *          the display name of the library
   */
  public static void selectLibrary(String os)
  {
    for (int i = 0; i < libraryNames.length; i++) {
      if (libraryNames[i].equals(os)) {
        // A display name at index i maps to library index i + 1. An unknown name leaves the index
        // and the preference unchanged.
        libraryIndex = i + 1;
        if (frameworkLog.isEnabled()) {
          frameworkLog.debug("Changed to " + libraryNames[i]);
        } else {
          log.info("Changed to " + libraryNames[i]);
        }
        preferences.put("USB.native.library", libraryKeys[libraryIndex]);
        break;
      }
    }
  }

  /**
   * Get the name of the selected library.
   *
   * @return the library name or <code>null</code> if none is selected
   */
  public static String getLibraryName()
  {
    if (libraryIndex >= 1) {
      return libraryNames[libraryIndex - 1];
    } else {
      return null;
    }
  }

  /**
   * Get a list of all library names.
   *
   * @return array of library names
   */
  public static String[] getAvailableLibraryNames()
  {
    String[] _libraryNames = new String[availableLibraries.size()];
    for (int i = 0; i < _libraryNames.length; i++) {
      // Names follow the order of availableLibraries, shifted by one as in libraryNames.
      int index = ((Integer) availableLibraries.get(i)).intValue() - 1;
      _libraryNames[i] = libraryNames[index];
    }

    return _libraryNames;
  }

  /**
   * Search for all available USB ports.
   */
  public final void searchPorts()
  {
    portMap.clear();

    boolean logInfo = (frameworkLog != null);
    /*
     * Depending on the driver which is used, search for ports. If the current
     * library didn't work, the next available one is taken.
     */
    if (logInfo) {
      if (libraryIndex >= 1) {
        frameworkLog.debug("Get ports using "
            + libraryNames[libraryIndex - 1]);
      } else if (availableLibraries.size() > 0) {
        frameworkLog.debug("Get ports using unspecified library");
      } else {
        frameworkLog.debug("Cannot search for ports, no valid library.");
      }
    }
    // This is remembered so the library chosen for an unspecified preference can be saved at the
    // end.
    int previousIndex = libraryIndex;
    boolean forcedReload = false;
    boolean debugging = frameworkLog.isEnabled();
    do {
      forcedReload = false;
      // An unspecified library resolves to the first available one.
      if (libraryIndex == UNSPECIFIED && availableLibraries.size() > 0) {
        libraryIndex = ((Integer) availableLibraries.get(0)).intValue();
      }
      try {
        UsbDevice[] devInfos = UsbDeviceLister.getEntries();
        if (devInfos != null) {
          UsbDevice[] devices = devInfos;
          int length = devInfos.length;
          for (int i = 0; i < length; i++) {
            UsbDevice devInfo = devices[i];
            createPort(devInfo);
          }
        }
      } catch (Throwable e) {
        //Erroneous use of library
        if (debugging) {
          frameworkLog.error("Failed loading USB driver!", e);
        } else {
          log.debug("Failed loading USB driver!", e);
        }
        forcedReload = true;
      }

      //erroneous use of library
      if (forcedReload) {
        // A library that threw is dropped and the next one is tried. For example, if FTD2XX (1)
        // fails with both present, JD2XX (2) is retried. The loop ends after a success or when
        // none remain (-1).
        availableLibraries.remove(new Integer(libraryIndex));
        if (availableLibraries.size() > 0) {
          libraryIndex = ((Integer) availableLibraries.get(0)).intValue();
        } else {
          libraryIndex = -1;
        }
      }

    } while (forcedReload && libraryIndex > 0);

    /*
     * If no port is available with correct library, show warning
     * and return.
     */
    if (libraryIndex == -1) {
      if (debugging) {
        frameworkLog.warn("No port with any library found!");
      } else {
        log.error("No port with any library found!");
      }
      return;
    }

    //store the library found if none was specified
    if (previousIndex == 0) {
      preferences.put("USB.native.library", libraryKeys[libraryIndex]);
    }
  }

  /**
   * Add the port for the device to the list of available ports.
   *
   * @param device
   *          the device information for the associated port
   */
  private TargetDevice createPort(UsbDevice device)
  {
    UsbPort port = new UsbPort(this, device);
    // A port with the same name and device info replaces the earlier entry.
    String portName = port.getName() + "_" + device.cachedInfo;
    if (portMap.containsKey(portName)) {
      portMap.remove(portName);
    }
    portMap.put(portName, port);
    return port;
  }

  public final String getName()
  {
    return "USB";
  }

  public final List getChildren()
  {
    // search for new ports
    searchPorts();
    // Every call rescans. The copy returned is independent of portMap.
    return new ArrayList(portMap.values());
  }

  public final List getRoots()
  {
    // return identification protocols
    return ports;
  }

  public final void refresh()
  {
    // check the libraries again
    checkLibraries(true);
    //update ports
    searchPorts();

    //list ports
    boolean logInfo = frameworkLog.isEnabled();
    if (logInfo) {
      frameworkLog.info("Searching for available USB interfaces...");
    } else {
      log.debug("Searching for available USB interfaces...");
    }
    // This second listing is only logged. Failures are logged and not thrown.
    try {
      UsbDevice[] devInfos = UsbDeviceLister.getEntries();
      if (devInfos != null) {
        UsbDevice[] devices = devInfos;
        int length = devInfos.length;
        for (int i = 0; i < length; i++) {
          UsbDevice dev = devices[i];
          UsbDeviceRecord info = dev.readInfo();
          if (logInfo) {
            frameworkLog.info(info.productDescription + ", from " + info.manufacturer
                + ", version: " + info.version);
          } else {
            log.debug(info.productDescription + ", from " + info.manufacturer
                + ", version: " + info.version);
          }
        }
      }
      if (logInfo) {
        frameworkLog.info("Ready.");
      } else {
        log.debug("Ready.");
      }
    } catch (Throwable e) {
      if (logInfo) {
        frameworkLog.error("Failed listing USB interfaces!", e);
      } else {
        log.debug("Failed listing USB interfaces!", e);
      }
    }
  }

  public final ImageStream getImageStream()
  {
    return imageStream;
  }

  public final String getDescription()
  {
    return "USBDriver";
  }

  public String toString()
  {
    return "USB Driver";
  }

  public static List getDeviceIds()
  {
    return deviceIds;
  }


  public static void initDeviceIds()
  {
    // The list is cleared first, so repeated calls do not add duplicates.
    deviceIds.clear();

    deviceIds.add(new IntPair(1027, 24577)); // Vendor: FTDI
  }

  public static boolean isAutoReset()
  {
    return autoReset;
  }

  public static void setAutoReset(boolean activ)
  {
    // The value is saved to the preferences at once. At class load it is read back, defaulting to
    // true.
    autoReset = activ;
    preferences.putBoolean("USB.autoreset", autoReset);
  }
}
