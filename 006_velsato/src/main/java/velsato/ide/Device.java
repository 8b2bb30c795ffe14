package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.profile.Profile;

/**
 * A device as the IDE sees it: its profile, the request (port and address) it was found with,
 * and the services (tasks) that the subclass sets up for the port. DeviceFinder creates the
 * subclass registered for the profile's protocol, sets the profile and then the request.
 * Callers reach a service by its interface through getService.
 */
public abstract class Device implements NavigableItem {

	/**
	 * The services of this device; rebuilt whenever the request changes.
	 */
	protected List tasks = new ArrayList();

	/**
	 * The port of the current request, or null for a device without a port (virtual device).
	 */
	protected TargetDevice port;

	private Profile profile;

	private DeviceRequest request;

	/**
	 * Adds the services that do not depend on the port.
	 */
	public abstract void addStartTasks();

	/**
	 * Adds the services for the current port; port may be null.
	 */
	public abstract void addConnectionTasks();

	public final void setProfile(Profile profile) {
		this.profile = profile;
	}

	public final Profile getProfile() {
		return profile;
	}

	/**
	 * Sets the request and builds the services for its port anew; a null request leaves the
	 * device without a port.
	 */
	public final void setRequest(DeviceRequest request) {
		this.request = request;
		port = request == null ? null : request.getPort();
		tasks.clear();
		addStartTasks();
		addConnectionTasks();
	}

	public final DeviceRequest getRequest() {
		return request;
	}

	public final TargetDevice getPort() {
		return port;
	}

	/**
	 * Returns the first service that is an instance of type, or null if the device has none.
	 */
	public final <T> T getService(Class<T> type) {
		for (Iterator i = tasks.iterator(); i.hasNext();) {
			Object task = i.next();
			if (type.isInstance(task)) {
				return type.cast(task);
			}
		}
		return null;
	}

	public ImageStream getIcon() {
		return profile.getIcon();
	}

	/**
	 * Where the device was found: the host, path or URI of the request.
	 */
	public String getLocationString() {
		return request == null ? null : request.getDisplayName();
	}

	/**
	 * The name the user gave the device: its property custom.name, where the device has it.
	 */
	public String getCustomName() {
		ProjectConfig config = getService(ProjectConfig.class);
		if (config != null && config.getKeys().contains("custom.name")) {
			try {
				String name = config.getProperty("custom.name");
				if (name != null && name.length() > 0) {
					return name;
				}
			} catch (DeviceException e) {
				// no name then
			}
		}
		return null;
	}

	/**
	 * Two devices are equal when they are of the same kind and were found with equal requests.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Device other = (Device) obj;
		return request == null ? other.request == null : request.equals(other.request);
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(profile);
	}
}
