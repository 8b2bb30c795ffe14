package velsato.editor;

import java.util.Vector;

import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.LogFactory;

/**
 * Port wrapper for USB devices.
 */
public final class UsbPort implements Entity
{
  /** the USB device of the port */
  private UsbDevice device;
  
  private CommDriverProvider config;
  
  /**
   * Runs at class load. A missing image is swallowed so that loading the class does not fail.
   */
  static
  {
      ResourceBundleFactory.getResourceBundle("velsato.framework.comm.driver");
      LogFactory.getLog("velsato.framework.comm.driver.usb.USBPort");
      
      LibraryFactory.getInstance("velsato.framework.comm");
      
      try
      {
          new ImageStream("images/rs232port.gif", 0, null);
      }
      catch (ImageNotFoundException e)
      {
      	  /* ignored */
      }
  }

  /**
   * Constructor
   * @param config the configuration object
   * @param device the USB device of the port
   */
  public UsbPort(CommDriverProvider config, UsbDevice device)
  {
	new Vector();
	// keep it
      this.device = device;

      // config must be non-null, since getDrivers is called on it next.
      this.config = config;

   	  new Vector(this.config.getDrivers());
  }

  /**
   * Return the serial number reported by the wrapped device, or "unnamed".
   */
  public final String getDriverName()
  {
        String result;

    try
    {
        // device must be non-null. Only UsbDeviceException falls back to "unnamed"; a null serial
        // number is returned as null.
        result = this.device.getInfo().serialNumber;
    }
    catch (UsbDeviceException e)
    {
        result = "unnamed";
    }

    return result;
  }
  
}
