package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * <p>Loads the Drive List from the local device via BFT.</p>
 */
public final class DriveListLoader implements DriverFinder {
	
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.framework.comm.device.bft4");
	/**
	 * <p>The taskList is locked while the drive content is read.</p>
	 */
	private BuildTaskList taskList;
	public ServiceConnector locator;

	/**
	 * <p>Constructor that gets a taskList, so that it is usable for BFT communication</p>
	 * @param tasks The taskList for this device
	 */
	public DriveListLoader(BuildTaskList tasks) {
		taskList = tasks;
		locator = new ServiceConnector(taskList);
	}
    /**
     * <p>Builds a list with the drive entry matching the session's type.<p>
     * @param session the session whose type selects the drive entry
     * @return a list holding the found drive entry, or an empty list
     * @throws DeviceException
     */	
    public final List findAll(ProjectSession session) throws DeviceException {
        
        // The lock is held until the stream is closed and the timeout properties are cleared in
        // finally, so no other task on this taskList runs during the whole read.
        synchronized (taskList) {
            InputStream is = null;
            try {
                URLConnection c = locator.openConnection2("drivecontent", null);
                is = c.getInputStream();
                Properties props = new Properties();
                props.load(is);
                Enumeration keys = props.propertyNames();
                // Placeholder entry with the bundle's "unknown" text in angle brackets. It is
                // returned only if a file key for the session's type is found.
                ByteResource byteRes = new ByteResource("<" + bundle.getString("unknown") + ">", null, session);
                boolean foundFile = false;
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement().toString();
                    String value = props.getProperty(key);
                    // Keys are split at the first dot into type and feature. For example, "x.size"
                    // gives type "x" and feature "size", and the type is matched against the
                    // lowercased session type name.
                    int pos = key.indexOf(".");
                    if (pos >= 0) {
                        String type = key.substring(0, pos);
                        if (type.equals(session.getType().name().toLowerCase())) {
                            String feature = key.substring(pos + 1);
                            if (feature.equals("file")) {
                                // An empty file value keeps the placeholder path but still counts
                                // as found.
                                if (value != null && value.length() > 0) {
                                    byteRes.file.getLocation().path = value;
                                }
                                foundFile = true;
                            } else if (feature.equals("size")) {
                                try {
                                    byteRes.length = Integer.parseInt(value);
                                } catch (NumberFormatException ignore){}
                            }
                        }
                    } else {
                        throw new IdeException6(bundle.getString("error.not.in.config.mode"));
                    }
                }
                List result = new ArrayList();
                if (foundFile) {
                	result.add(byteRes);
                }
                
                return result;
                
            } catch (IOException e) {
            	// Any IOException while connecting or reading is reported only as the service
            	// being unavailable.
            	throw new IdeException6(bundle.getString("error.service.not.available"));
            } catch (Exception e2) {
            	throw new DeviceException(e2);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignore){}
                }
                // Runs on every exit path, including the exceptions thrown above.
                ServiceConnector.clearTimeoutProperties();
            }
        }
    }
}
