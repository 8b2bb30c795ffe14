package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * The device tree of the device browser, as the service navigator and the device property
 * sources see it.
 */
public interface DeviceView {

	/**
	 * The texts of the device browser.
	 */
	ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.devicebrowser");

	/**
	 * A property of a device changed; its node shows the new value.
	 */
	void propertyChanged(NamedSourceEvent event);

	/**
	 * Expands the tree down to entry (a device, its file system, its properties, a property group)
	 * and selects it when select is true.
	 */
	void openEntry(Object entry, boolean select);
}
