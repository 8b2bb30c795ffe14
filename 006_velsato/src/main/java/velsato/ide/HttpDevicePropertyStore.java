/*
 * Keeps a lazily loaded copy of a device's key/value properties, fetched and changed through URL
 * connections that ServiceConnector opens for the device. The first call to getKeys, getProperty
 * or setProperty downloads a "dump" of the properties and parses it into the properties map, and
 * later reads are served from that map. setProperty sends a set or remove request and then a save
 * request. It updates the map only after both responses are read, then notifies each registered
 * DeviceView. All access to the map runs inside synchronized (device), so calls on one device are
 * serialized.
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

public final class HttpDevicePropertyStore implements ProjectConfig {

    /**
     * Each logging call checks commLogger first: when it is enabled the message goes to it at info
     * level, otherwise it goes to this log at debug level.
     */
    private static final Log log =
            LogFactory.getLog("velsato.framework.comm.device.bft3");
    private static final LogRegistry commLogger =
            LogRegistry.getLogger("velsato.framework.comm");

    private Device device;
    private ServiceConnector loader;
    /**
     * Cache of parsed properties with String keys and values; null until the first dump is parsed,
     * then used for every read and patched by setProperty.
     */
    private HashMap properties;
    /**
     * DeviceView objects notified after each successful setProperty; ArrayList keeps duplicates,
     * so a view added twice is notified twice.
     */
    private List listeners;

    {
        listeners = new ArrayList();
    }

    public HttpDevicePropertyStore(BftDevice bft) {
        super();
        this.device = bft;
        this.loader = new ServiceConnector(bft);
    }

    public final void addListener(DeviceView listener) {
        listeners.add(listener);
    }

    public final void removeListener(DeviceView listener) {
        listeners.remove(listener);
    }

    /**
     * Sends one NamedSourceEvent carrying the changed key to the listeners in registration order;
     * the caller already holds the device lock.
     */
    private void notifyPropertyChanged(String key) {
        NamedSourceEvent ev = new NamedSourceEvent(this, key);
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            DeviceView item = (DeviceView) iter.next();
            item.propertyChanged(ev);
        }
    }

    /**
     * If the dump can't be loaded, this returns the keys of the device profile's property map
     * instead of throwing, so the set may describe the profile rather than the device; otherwise
     * it is the key view of the cache.
     */
    public final Set getKeys() {
        synchronized (device) {
            try {
                loadProperties();
            } catch (DeviceException ex) {
                return device.getProfile().getPropertyMap().keySet();
            }
            if (properties != null) {
                return properties.keySet();
            }
        }
        return device.getProfile().getPropertyMap().keySet();
    }

    /**
     * Does nothing once properties is set, so the device is queried once per store; a failed load
     * leaves properties null, and the next call tries again.
     */
    private void loadProperties() throws DeviceException {
        synchronized (device) {
            if (properties == null) {
                boolean verbose = commLogger.isEnabled();
                if (verbose) {
                    commLogger.info("loadProperties()");
                } else {
                    log.debug("loadProperties()");
                }
                InputStream in = null;
                int ch;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    URLConnection con = loader.openConnection("properties", new String[]{"dump"});
                    in = con.getInputStream();
                    // Copies the response until read returns -1 at end of stream or returns a zero
                    // byte, whichever comes first; anything after a zero byte is ignored.
                    ch = in.read();
                    while (ch > 0) {
                        out.write(ch);
                        ch = in.read();
                    }
                    properties = new HashMap();
                    // The bytes are decoded with the platform default charset.
                    String s = new String(out.toByteArray());
                    // Splitting on both CR and LF yields no empty tokens, so CRLF line ends still
                    // give one token per line.
                    StringTokenizer tok = new StringTokenizer(s, "\n\r");
                    while (tok.hasMoreTokens()) {
                        String line = tok.nextToken();
                        // Only the first colon splits: "a: b:c" gives key "a" and value "b:c";
                        // lines without a colon are skipped, and a repeated key keeps its last
                        // value.
                        int indx = line.indexOf(":");
                        if (indx >= 0) {
                            String key = line.substring(0, indx).trim();
                            String value = line.substring(indx + 1).trim();
                            if (verbose) {
                                commLogger.info(key + " -> " + value);
                            } else {
                                log.debug(key + " -> " + value);
                            }
                            properties.put(key, value);
                        }
                    }
                } catch (IOException ex) {
                    // A read failure surfaces as DeviceException and leaves properties null.
                    throw new DeviceException(ex);
                } finally {
                    try {
                        out.close();
                    } catch (IOException ex) {}
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {}
                    // Runs after every request attempt, successful or not.
                    ServiceConnector.clearTimeoutProperties();
                }
            }
        }
    }

    /**
     * Returns null for a key the dump didn't contain; unlike getKeys, a load failure is thrown
     * rather than replaced by a fallback.
     */
    public final String getProperty(String key) throws DeviceException {
        synchronized (device) {
            loadProperties();
            boolean verbose = commLogger.isEnabled();
            if (verbose) {
                commLogger.info("getProperty(" + key + ")");
            } else {
                log.debug("getProperty(" + key + ")");
            }
            if (properties != null) {
                return (String) properties.get(key);
            } else {
                return null;
            }
        }
    }

    /**
     * The cache is loaded first so that the later put or remove has a map to update. A null or
     * empty value means delete: it sends a remove request and drops the key from the cache.
     */
    public final void setProperty(String key, String value) throws DeviceException {
        synchronized (device) {
            loadProperties();
            boolean verbose = commLogger.isEnabled();
            if (verbose) {
                commLogger.info("setProperty(" + key + ", " + value + ")");
            } else {
                log.debug("setProperty(" + key + ", " + value + ")");
            }
            int ch;
            URLConnection con = null;
            InputStream in = null;
            if (value == null || value.length() == 0) {
                con = loader.openConnection("properties", new String[]{"remove", key});
            } else {
                con = loader.openConnection("properties", new String[]{"set", key, value});
            }
            try {
                in = con.getInputStream();
                // The response body is drained and discarded; only an IOException counts as
                // failure, whatever the device answered.
                ch = in.read();
                while (ch > 0) {
                    ch = in.read();
                }
                in.close();
                // The change is saved with a separate request; if this request fails, the cache is
                // left unchanged even though the set or remove has already been sent.
                con = loader.openConnection("properties", new String[]{"save"});
                in = con.getInputStream();
                ch = in.read();
                while (ch > 0) {
                    ch = in.read();
                }
                // no exception - so update properties
                if (value == null || value.length() == 0) {
                    properties.remove(key);
                } else {
                    properties.put(key, value);
                }
                // Listeners run while the device lock is still held.
                notifyPropertyChanged(key);
            } catch (IOException ex) {
                throw new DeviceException(ex);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {}
                ServiceConnector.clearTimeoutProperties();
            }
        }
    }

    public final Device getDevice() {
        return device;
    }
}
