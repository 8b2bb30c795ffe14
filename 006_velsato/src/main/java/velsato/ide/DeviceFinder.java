/*
 * Discovers and creates Device objects using static state shared by every caller. getDevices walks
 * the drivers from DriverRegistry, counts their connected ports and hands each driver's ports to
 * searchPorts. searchPorts attaches a temporary DeviceListener to each port, triggers it with
 * setConfig and gathers what it reports; findDevice does the same for one request's port.
 * createDevice and createVirtualDevice instead pick a Device class from driverTypes by the
 * profile's protocol and instantiate it. Found devices go through publishDevice to the listeners
 * registered here, and cancelSearch sets a volatile flag that the loops and listeners check until
 * getDevices clears it.
 */
package velsato.ide;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.editor.VelsaToException2;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Looks for devices.
 */
public final class DeviceFinder {

    public static ResourceBundle		bundle			= ResourceBundleFactory.getResourceBundle("velsato.framework.comm.device");
    /**
     * A Vector, so adds and removes from other threads are synchronized; notifyDeviceFound reads
     * it by index.
     */
    private static List					listeners		= new Vector();

    private static final Log			log				= LogFactory.getLog("velsato.framework.comm.device.DeviceFactory");
    private static final LogRegistry	debugLog		= LogRegistry.getLogger("velsato.framework.comm");

    /**
     * Maps protocol names to the Device class instantiated for them; lookups upper-case the
     * profile protocol first.
     */
    private static final HashMap		driverTypes		= new HashMap();

    private static volatile boolean		searchCancelled;

    static {
        // Keys are upper case because both lookups upper-case the protocol, so a profile protocol
        // of bft4 or Bft4 resolves to BftDevice. Each class needs an accessible no-argument
        // constructor for newInstance.
        driverTypes.put("JCVM8", Jcvm8Device.class);
        driverTypes.put("BFT3", BftDevice.class);
        driverTypes.put("BFT4", BftDevice.class);
        driverTypes.put("YOGI2ROM", Yogi2RomTarget.class);
        // A VelsaToException2 from the listing is dropped, so it does not stop the class from
        // loading.
        try {
            // list the profiles once when the class is loaded
            ProfileFactory.listProfiles();
        } catch (VelsaToException2 t) {
            // ignore
        }
        searchCancelled = false;
    }

    public static void addListener( DeviceListener e ) {
        listeners.add(e);
    }

    public static void removeListener( DeviceListener e ) {
        listeners.remove(e);
    }

    private static void notifyDeviceFound( Device device ) {
        if (!listeners.isEmpty()) {
            List<DeviceListener> list = listeners;
            // Walks backwards by index, so the most recently added listener hears first, and a
            // listener that removes itself during deviceFound does not shift the ones still to be
            // called.
            for (int i = list.size() - 1; i >= 0; i--) {
                DeviceListener e = list.get(i);
                e.deviceFound(device);
            }
        }
    }

    /**
     * Same as createVirtualDevice(Profile, File) without an output file, so the device gets a null request.
     */
    public static Device createVirtualDevice( Profile profile ) {
        return createVirtualDevice(profile, null);
    }

    /**
     * Returns null when profile is null, when its protocol has no entry in driverTypes, or when
     * instantiation throws; in that last case the exception is logged and printed rather than
     * thrown.
     */
    public static Device createVirtualDevice( Profile profile, File deviceOutputFile ) {
        boolean traceStack = debugLog.isEnabled();
        if (traceStack) {
            debugLog.info("createVirtualDevice(" + profile + ", " + deviceOutputFile + ") - start"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (profile != null) {
            String deviceClass = profile.getProtocol().toLowerCase();
            Class type = (Class) driverTypes.get(deviceClass.toUpperCase());
            if (type != null) {
                try {
                    Device d = (Device) type.newInstance();
                    d.setProfile(profile);
                    if (deviceOutputFile == null) {
                        d.setRequest((DeviceRequest) null);
                    } else {
                        TargetDevice p = FileDriver.createEntry(deviceOutputFile, profile);
                        URI projectURI = null;
                        try {
                            // The URI has scheme file, host localhost, the file's path and the
                            // profile identifier's fragment. A path without a leading slash, such
                            // as out/dev.bin, makes this constructor throw, and the request then
                            // carries a null URI while the device is still returned.
                            projectURI = new URI("file", "localhost", deviceOutputFile.toString(), profile //$NON-NLS-1$ //$NON-NLS-2$
                                .getProfileIdentifier()
                                .getURIFragment());
                        } catch (Exception e) {/* nothing to do */}
                        d.setRequest(new DeviceRequest(profile.getProfileIdentifier(), projectURI, p));
                    }
                    if (traceStack) {
                        debugLog.info("Returning " + d); //$NON-NLS-1$
                    }
                    return d;
                } catch (Exception e) {
                    if (traceStack) {
                        debugLog.debug("createVirtualDevice(Profile, File)", e); //$NON-NLS-1$
                    } else {
                        log.error("createVirtualDevice(Profile, File)", e); //$NON-NLS-1$
                    }
                    e.printStackTrace();
                }
            }
        }
        if (traceStack) {
            debugLog.info("No virtual device created!"); //$NON-NLS-1$
        } else {
            log.debug("No virtual device created!"); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Searches all ports for devices. The found devices will be returned in a
     * list and published to the registered listeners.
     */
    public static List getDevices( List exclude ) throws DeviceException {
        return getDevices(null, exclude);
    }

    /**
     * Searches all ports for devices. The found devices will be returned in a
     * list and published to the registered listeners.
     */
    public static List getDevices( String name, List exclude ) throws DeviceException {
        boolean traceStack = debugLog.isEnabled();
        if (traceStack) {
            debugLog.info("getDevices()"); //$NON-NLS-1$
            if (exclude != null && !exclude.isEmpty()) {
                debugLog.trace("Excluded ports: " + exclude); //$NON-NLS-1$
            }
        }
        // Clears any earlier cancelSearch so a new search can start; a cancel that arrives later
        // stops both the driver loop and searchPorts.
        searchCancelled = false;
        DeviceDriver[] drivers = DriverRegistry.getDrivers(); // get the driver
        // list
        if (drivers == null || drivers.length == 0) {
            if (traceStack) {
                debugLog.warn("No drivers found!"); //$NON-NLS-1$
            }
            throw new DeviceException(bundle.getString("message.no.ports")); //$NON-NLS-1$
        }
        List list = new ArrayList();
        TargetDevice port;
        int portCount = 0;
        for (int i = 0; !searchCancelled && i < drivers.length; i++) { // for
            // all
            // drivers
            if (name == null || name != null && name.equals(drivers[i].getName())) {
                List children = drivers[i].getChildren();
                Iterator it = children.iterator();
                while (it.hasNext()) {
                    port = (TargetDevice) it.next();
                    if (exclude != null && exclude.contains(port.getName())) {
                        continue;
                    }
                    // Only connected ports outside exclude are counted; this count, not the number
                    // of devices found, decides the exception below.
                    if (port.isConnected()) {
                        portCount++;
                    }
                }
                List devices = searchPorts(children, exclude);
                // Lists from different drivers are appended without checking for the same device
                // twice; searchPorts removes repeats only within one driver's ports.
                list.addAll(devices); // for each port of that driver
                if (name != null) {
                    break;
                }
            }
        }
        if (traceStack) {
            debugLog.debug("found devices: " + (list.isEmpty() ? "none" : list.toString())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // No connected, non-excluded port means searchPorts skipped every port, so an empty result
        // becomes a DeviceException with the same message as when there are no drivers.
        if (portCount == 0) {
            if (traceStack) {
                debugLog.warn("No ports available!"); //$NON-NLS-1$
            }
            throw new DeviceException(bundle.getString("message.no.ports")); //$NON-NLS-1$
        }
        return list;
    }

    /**
     * Searches devices on the given port only and returns the first match.
     */
    public static Device findDevice( DeviceRequest request ) {
        TargetDevice port = request.getPort();
        DeveloperSettings settings = new DeveloperSettings("velsato.framework.comm");
        // Ports named in the denied.port developer setting are refused before anything else, and
        // the method returns null.
        List exclude = settings.getList("denied.port", new ArrayList());
        if (exclude.contains(port.getName())) {
            return null;
        }
        boolean trace = debugLog.isEnabled();
        final List devices = new ArrayList();
        if (port.isConnected()) {
            if (trace) debugLog.debug("Searching on port " + port.getVersion());
            DeviceListener listener = new DeviceListener() {
                private void addDevice( Device device ) {
                    // searchCancelled is not reset here, so after cancelSearch this method returns
                    // null until getDevices runs again.
                    if (isSearchCancelled()) { return; }
                    publishDevice(device);
                    devices.add(device);
                }

                public final void deviceFound( NavigableItem device ) {
                    addDevice((Device) device);
                }

            };
            // The listener is attached only around setConfig, so only devices the port reports
            // during that call are collected, and the first of them is returned.
            port.addListener(listener);
            port.setConfig(request);
            port.removeListener(listener);
        }
        if (!devices.isEmpty()) { return (Device) devices.get(0); }
        return null;
    }

    public static Device createDevice( DeviceRequest request ) {
        boolean trace = debugLog.isEnabled();
        String deviceClass;
        Profile profile = null;
        if (trace) debugLog.info("Searching for profile: " + request.getProfile());
        try {
            // A VelsaToException2 from the profile lookup is swallowed, leaving profile null, so
            // the method returns null.
            profile = ProfileFactory.createProfile(request.getProfile());
            if (trace) debugLog.info("Matching profile: " + profile);
        } catch (VelsaToException2 e) {}
        if (profile != null) {
            deviceClass = profile.getProtocol().toLowerCase();
            if (trace) debugLog.info("Searching for protocol-type: " + deviceClass);
            Class type = (Class) driverTypes.get(deviceClass.toUpperCase());
            if (type != null) {
                try {
                    Device d = (Device) type.newInstance();
                    d.setProfile(profile);
                    // Unlike createVirtualDevice, the device keeps the caller's request as is.
                    d.setRequest(request);

                    if (trace) debugLog.debug("Found: " + d);
                    return d;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (trace) debugLog.info("No matching type found.");
        return null;
    }

    /**
     * Searches a list of ports for devices.
     */
    private static List searchPorts( List portList, List exclude ) {
        boolean traceStack = debugLog.isEnabled();

        final List devices = new ArrayList();
        Iterator i;
        TargetDevice port;


        IProgressBar progress = ProgressBarManager.getCurrentProgressBar();

        // The bar runs from 0 to the number of ports and advances for every port visited, skipped
        // ones included; with 3 ports of which 2 are disconnected, it still reaches 3.
        if (progress != null) {
            progress.setMinimum(0);
            progress.setMaximum(portList.size());
            progress.setProgress(0);
        }
        // for all ports on this driver
        int ports_searched = 0;
        for (i = portList.iterator(); !searchCancelled && i.hasNext(); ) {
            port = (TargetDevice) i.next();
            if (progress != null) {

                progress.setText(bundle.getString("searching.at") + " " + port.getDescription()); //$NON-NLS-1$ //$NON-NLS-2$

                progress.setProgress(++ports_searched);
            }
            // Skips excluded names and disconnected ports, matching the ports that getDevices
            // counted.
            if (exclude != null && exclude.contains(port.getName()) || !port.isConnected()) {
                if (traceStack) {
                    debugLog.trace("Ignoring port " + port.getName()); //$NON-NLS-1$
                }
                continue;
            }
            if (traceStack) {
                debugLog.debug("Searching on port \"" + port.getVersion() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            DeviceListener listener = new DeviceListener() {
                private void addDevice( Device device ) {
                    if (isSearchCancelled()) { return; }
                    // contains uses Device.equals, so a device reported twice on these ports is
                    // published and stored once.
                    if (!devices.contains(device)) {
                        publishDevice(device);
                        devices.add(device);
                    }
                }

                public final void deviceFound( NavigableItem device ) {
                    addDevice((Device) device);
                }

            };
            port.addListener(listener);
            // A null request is passed here, whereas findDevice passes the caller's request.
            port.setConfig((DeviceRequest) null);
            port.removeListener(listener);
        }
        return devices;
    }

    /**
     * Sets the flag read by the search loops and listeners; the next getDevices clears it again.
     */
    public static void cancelSearch() {
        searchCancelled = true;
    }

    public static boolean isSearchCancelled() {
        return searchCancelled;
    }

    /**
     * Forwards to the registered listeners; the search listeners call it for each new device
     * before storing it.
     */
    public static void publishDevice( Device device ) {
        notifyDeviceFound(device);
    }
}
