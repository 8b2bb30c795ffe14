/*
 * Caches a device's properties, read from the device's "properties" service, and writes changes
 * back through the same service. Every public accessor locks on the device object and calls
 * loadProperties2 first. That method fills the shared cache map once, from a "dump" response of
 * "key: value" lines. setProperty2 sends a set or remove request followed by a save request, then
 * updates the cache and notifies the registered DeviceViews.
 */
package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads and writes the properties of a device.
 */
public final class DevicePropertyStore implements ProjectConfig {

    /**
     * Used for trace output only while commLogger has no console target.
     */
    private static final Log logger = LogFactory.getLog("velsato.framework.comm.device.bft4");
    /**
     * This wrapper reports enabled only while a ConsoleLogger is registered under this name, so
     * its output can be switched on and off at runtime.
     */
    private static final LogRegistry commLogger = LogRegistry.getLogger("velsato.framework.comm");

    /** The monitored device. */
    private Device2 device;

    /** Connector used for connecting to device services. */
    private ServiceConnector connector;

    /** Cache dictionary for property entries. */
    private HashMap properties;

    /** Registry for view listeners. */
    private List listeners = new ArrayList();

    /**
     * Constructor.
     *
     * @param device Device to monitor.
     */
    public DevicePropertyStore(Device2 device) {
        this.device = device;
        this.connector = new ServiceConnector(device);
    }

    /**
     * Adds an DeviceView to this store.
     */
    public final void addListener(DeviceView listener) {
        listeners.add(listener);
    }

    /**
     * Removes an DeviceView from this store.
     */
    public final void removeListener(DeviceView listener) {
        listeners.remove(listener);
    }

    /**
     * Fires a typesafe event on all DeviceViews registered
     */
    private void firePropertyChanged(String entry) {
        // Iterates the live listener list, so a view must not add or remove listeners from inside
        // propertyChanged.
        NamedSourceEvent event = new NamedSourceEvent(this, entry);
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            DeviceView view = (DeviceView) it.next();
            view.propertyChanged(event);
        }
    }

    /**
     * Gets the settings keys.
     */
    public final Set getKeys() {
        synchronized (device) {
            try {
                // If the dump fails, the key set comes from the device info's property map instead
                // of the cache.
                loadProperties2();
            } catch (DeviceException e) {
                return device.getDeviceInfo().getPropertyMap().keySet();
            }
            if (properties != null) return properties.keySet();
        }
        return device.getDeviceInfo().getPropertyMap().keySet();
    }

    private void loadProperties2() throws DeviceException {
        // All store methods lock on the same device monitor, so only one thread runs the dump. The
        // null check limits the dump to once per store. A failed dump leaves properties null, so
        // the next call retries.
        synchronized (device) {
            if (properties == null) {
                // Each message goes either to the console wrapper at info level or to
                // commons-logging at debug level, never to both.
                boolean debug = commLogger.isEnabled();
                if (debug) {
                    commLogger.info("loadProperties()");
                } else {
                    logger.debug("loadProperties()");
                }
                InputStream in = null;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try {
                    in = connector.openConnection2("properties", new String[] { "dump" }).getInputStream();
                    int c = in.read();
                    // Reading stops at end of stream (-1) or at the first zero byte, so any bytes
                    // after a NUL are ignored.
                    while (c > 0) {
                        buffer.write(c);
                        c = in.read();
                    }
                    
                    properties = new HashMap();
                    // The bytes are decoded with the platform default charset.
                    String s =  new String(buffer.toByteArray());
                    // Splitting on CR and LF drops blank lines. Each line is split at its first
                    // colon and both sides are trimmed. For example, "url : a:b" maps "url" to
                    // "a:b". Lines without a colon are skipped, and for a duplicate key the later
                    // line wins.
                    final StringTokenizer tokenizer = new StringTokenizer(s, "\n\r");
                    while (tokenizer.hasMoreTokens()) {
                        String token = tokenizer.nextToken();
                        int idx = token.indexOf(":");
                        if (idx >= 0) {
                            String key = token.substring(0, idx).trim();
                            String value = token.substring(idx + 1).trim();
                            if (debug) {
                                commLogger.info(key + " -> " + value);
                            } else {
                                logger.debug(key + " -> " + value);
                            }
                            properties.put(key, value);
                        }
                    }
                } catch (IOException io) {
                    // Read failures reach callers as DeviceException; the finally block still
                    // closes both streams.
                    throw new DeviceException(io);
                } finally {
                    try {
                        buffer.close();
                    } catch (IOException e) {}
                    try {
                        if (in != null) in.close();
                    } catch (IOException e) {}
                    
                    // Runs after every dump attempt, whether it succeeded or failed.
                    ServiceConnector.clearTimeoutProperties();
                }
            }
        }
    }

    /**
     * Gets the property associated to the given key
     */
    public final String getProperty2(String key) throws DeviceException {
        synchronized (device) {
            // Unlike getKeys, a failed load is propagated to the caller here.
            loadProperties2();
            boolean debug = commLogger.isEnabled();
            if (debug) {
                commLogger.info("getProperty(" + key + ")");
            } else {
                logger.debug("getProperty(" + key + ")");
            }
            // Returns null for a key that the dump did not contain.
            if (properties != null) {
                return (String) properties.get(key);
            } else
                return null;
        }
    }

    /**
     * Sets the property associated to the given key
     */
    public final void setProperty2(String key, String value) throws DeviceException {
        synchronized (device) {
            loadProperties2();
            boolean debug = commLogger.isEnabled();
            if (debug) {
                commLogger.info("setProperty(" + key + ", " + value + ")");
            } else {
                logger.debug("setProperty(" + key + ", " + value + ")");
            }
            URLConnection connection = null;
            String[] args;

            // A null or empty value turns the request into a removal of the key.
            if (value == null || value.length() == 0) {
                args = new String[] { "remove", key };
            } else {
                args = new String[] { "set",
                    key, value };
            }
            connection = connector.openConnection2("properties", args);
            InputStream xin = null;
            try {
                // sending request and close connection immediately
                xin = connection.getInputStream();
                int c = xin.read();
                while (c > 0) {
                    c = xin.read();
                } 
                xin.close();
                
                // open immediately next connection to save the modified properties
                connection = connector.openConnection2("properties", new String[] { "save" });
                xin = connection.getInputStream();
                c = xin.read();
                while (c > 0) {
                    c = xin.read();
                } 
                // The cache is changed and listeners are told only after both requests succeed; an
                // IOException leaves the cache untouched and fires no event.
                if (value == null || value.length() == 0) {
                    properties.remove(key);
                } else {
                    properties.put(key, value);
                }
                // Listeners are called on the caller's thread while the device lock is still held.
                firePropertyChanged(key);
            } catch (IOException ex) {
                throw new DeviceException(ex);
            } finally {
                try {
                    if (xin != null) xin.close();
                } catch (IOException e) {}
                ServiceConnector.clearTimeoutProperties();
            }
        }
    }

    /**
     * Gets the associated monitored device.
     */
    public final Device2 getDevice() {
        return device;
    }
}
