package velsato.editor;

import com.ftdichip.ftd2xx.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jd2xx.JD2XX;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The USBDriver class checks which native FTDI libraries are available
 * and keeps track of the USB ports found with the active one.
 */
public class UsbDriver implements CommDriverProvider {

  /**
   * The logging interface used in this class
   */
  private static final Log log = LogFactory.getLog("velsato.framework.comm.driver.usb.USBDriver");
  /**
   * Configuration singleton
   */
  private static final LibraryFactory traceConfig = LibraryFactory.getInstance("velsato.framework.comm");
  /**
   * Driver properties node
   */
  private static final PreferencesProperties settings = new PreferencesProperties("velsato.framework.comm");
  /**
   * driverNames is indexed by activeDriver-1, so driverNames[0] names library 1, "FTD2XX".
   */
  private static String[] driverNames = { "FTD2XX FTDI Java Wrapper", "JD2XX FTDI Java Wrapper" }; 
  /**
   * Index 0 means no preference, 1 is FTD2XX and 2 is JD2XX. activeDriver uses the same numbers,
   * with -1 for none.
   */
  private static String[] nativeLibraryNames = { "unspecified", "FTD2XX", "JD2XX" }; 

  
    /**
     * The active USB driver 
     */
    public static int activeDriver = -1;

  /**
   * Numbers of usable libraries
   */
  private static List availableDrivers = new ArrayList(); 

  /**
   * Collections of ports under management
   */
  private static HashMap ports;

  /**
   * List<IdentificationProtocol>
   */
  private static ArrayList identificationProtocols;
  

  /**
   * List<IntPair> of known USB devices
   */
  private static List devices;

  static {
  	//Eager load of ImageStream
  	if(imageLoader != null)
  		imageLoader.getImageStream("usb.gif");

	// This runs before the lists below exist. It touches only availableDrivers, which its field
	// initializer has already created.
	checkLibraries(false);

    // create Lists for items of this source
    devices = new ArrayList();
    ports = new HashMap();
    identificationProtocols = new ArrayList();
    
     //Fill lists of known devices
    registerKnownDevices();  
    // Read the auto reset setting
    settings.getBoolean("USB.autoreset",true);
  }

  /**
   * Checks what Java Native drivers are available.
   * 
   * If there where no valid libraries available at all an error is written
   * to the log.
   *
   * @param silent only test the libraries, neither register them nor select the active one
   */
  private static void checkLibraries(boolean silent) {
  	
  	// While the trace configuration is available, log output in this method is suppressed.
  	boolean loading = traceConfig.isAvailable();
  	if (!loading) {
  		log.debug("checkLibraries() - start");
  	}
  	
  	
  	// Lookup preferred driver
  	// ------------------------------------------------------------------
    String soughtDriver = settings.get("USB.native.library", "unspecified");
    // An unknown preference name falls back to 0, meaning no preference.
    int resultingDriver = 0;
    for ( int i = 0; i < nativeLibraryNames.length; i++ )
      if ( nativeLibraryNames[i].equalsIgnoreCase( soughtDriver ) ) {
        resultingDriver = i;
        break;
      }
    Integer idNumber = new Integer( resultingDriver );
      	
    // Lookup FTD2XX driver
  	// ------------------------------------------------------------------
    try {
  	  // Class.forName without initialization only checks that the class is present. listDevices
  	  // then exercises the native library. Catching Throwable also covers linkage errors.
  	  Class.forName( "com.ftdichip.ftd2xx.Service", false, UsbDriver.class.getClassLoader() );
      Service.listDevices();
      if ( !silent )
        availableDrivers.add( new Integer( 0 + 1 ) );
    } catch (Throwable th) {
      if ( loading ) {
        String message = "Failed loading ftd2xx: "+th;
      } else
        log.error( "Failed loading ftd2xx: "+th);
    }

  	
    // Lookup JD2XX driver
  	// ------------------------------------------------------------------
  	try {
  	  Class.forName( "jd2xx.JD2XX", false, UsbDriver.class.getClassLoader() );
      new JD2XX();     
      if ( !silent )
    	availableDrivers.add( new Integer( 2 ) );
    } catch (Throwable th) {
      if ( loading ) {
        String message = "Failed loading jd2xx: "+th;
      } else
        log.error( "Failed loading jd2xx: "+th);
    }

   
    // Select the preferred driver if it is available
    // ----------------------------------------------------------------
    if ( !silent ) {
      // Integer.equals compares values, so a fresh Integer finds the entry. An unavailable
      // preference falls back to 0.
      if ( availableDrivers.contains( idNumber ) )
        activeDriver = idNumber.intValue();
      else
        // no preference, take first available
        activeDriver = 0;
    }

    // Dump what driver has been found
    // ---------------------------------
    if ( activeDriver >= 0 + 1 ) {
      if ( traceConfig != null ) {
        String message = "Using "+ driverNames[activeDriver-1] +"";
      }
    } else if ( availableDrivers.size() == 0 ) {
        // All attempts to load have failed
        if ( !loading )
          log.error( "No USB driver found!" );
        // In silent mode activeDriver is left as it was.
        if ( !silent )
          activeDriver = -1;
      } else if ( !loading )
        log.info("USB driver not specified yet");
  }

  
  /**
   * Public constructor for USBDriver. It collects the identification protocols handling USB
   * and scans for ports.
   */
  public UsbDriver() throws InstantiationException {
  	// Only instances registered by DriverFactory count, and it registers an instance only after
  	// the constructor returns.
  	if(DriverFactory.hasDriver("USBDriver")){
  		throw new InstantiationException("This class may not be instantiated more than once!");
  	}
  	else{
  		ItemSource[] allProtocols = DriverFactory.getIdentificationProtocols();
  		for(int i=0; allProtocols != null && i<allProtocols.length;i++){
  			// Only protocols whose items include "USB" are kept.
  			if(allProtocols[i].getItems().contains(getDriverKey())){
  				identificationProtocols.add(allProtocols[i]);
  			}
  		}
  	}
  	
    // Expose the USB ports
    // ------------------------------------------------------------------
    scanPorts();
  }

  /**
   * @return the identification protocols handling USB
   */
  public final List getDrivers() {
    return identificationProtocols;
  }

  /**
   * Find USB ports. This method does not determine if the ports are still free, this is done at communication attempts.
   * For every found item, a port entry is added.
   */
  public final void scanPorts() {
    // Ports are rebuilt from scratch on every scan.
    ports.clear();

    // ------------------------------------------------------------------
    // Provide information that could point back to user Config problems
    // ------------------------------------------------------------------
    boolean traceOn = traceConfig != null;
    if ( traceOn )
      if ( activeDriver >= 0 + 1 ) {
        String message = "Get ports using "+ driverNames[activeDriver-1] +"";
      } else
        availableDrivers.size();

    // indicates if no port could be initialized, what means that no library
    // worked
    boolean portInitFailed = false;

    // Doublecheck if the config did not point to an unavailable driver
    // ------------------------------------------------------------------
    int originalDriver = activeDriver;

    boolean loading = traceConfig.isAvailable();

    // Try the available libraries until one of them works
    do {
      // Each pass tries the current library. A library that fails is removed from availableDrivers
      // for good and the next one is tried, until one works or none is left.
      portInitFailed = false;

      // no preference, switch to the first available library
      if ( activeDriver == 0 && availableDrivers.size() > 0 )
        activeDriver = ( (Integer) availableDrivers.get( 0 ) ).intValue();

      try {
        UsbDevice[] found = UsbDeviceCache.getDevices();
        
        if( found != null )
        	for( UsbDevice device : found )
        		createPort( device );
      } catch (Throwable th) {
        if ( !loading )
          log.debug( "Failed loading USB driver!", th );
        portInitFailed = true;
      }

      // in case of load problem, try next one
      if ( portInitFailed ) {
        // Passing an Integer selects remove(Object); an int would remove by index instead.
        availableDrivers.remove( new Integer( activeDriver ) );
        // still more to try?
        if ( availableDrivers.size() > 0 )
          activeDriver = ( (Integer) availableDrivers.get( 0 ) )
              .intValue();
        // no reprieve, ends here anyway
        else
          activeDriver = -1;
      }
    } while ( portInitFailed && activeDriver > 0 );

    // -1 here means every library failed.
    if ( activeDriver == -1 ) {
      if ( loading )
        return;
      log.error( "No port with any library found!" );
    } else if ( originalDriver == 0 ) {
      // set original preference to the library proven present
      settings.put( "USB.native.library",
          nativeLibraryNames[activeDriver] );
    }
  }

  private CommDriver createPort( UsbDevice device ) {
    UsbPort port = new UsbPort( this, device );
    // A device with the same driver name and descriptor key replaces the earlier port.
    String identifier = port.getDriverName() +"_"+ device.descriptorKey;
    if ( ports.containsKey( identifier ) )
      ports.remove( identifier );
    ports.put( identifier, port );
    return port;
  }
  /**
   * @return The identifier of this driver
   */
  public static String getDriverKey(){
  	return "USB";
  }


  @Override
  public String toString()
  {
    return "USB Driver";
  }

  /**
   * Fill the list of known USB devices (vendor id, product id).
   */
  public static void registerKnownDevices() {

    // Clean up guarantees new entries
    // ------------------------------------------------------------------
    devices.clear();
    
    devices.add( new IntPair( 1027, 24577 ) );	   

  }
}
