package velsato.tools.FontEdit;

import velsato.editor.DeviceException;

/**
 * This class describes a device. It contains a
 * device info object describing the device.
 */
public final class DeviceEntry {
    /**
     * The info for the device
     */
    private DeviceInfo device;

    /**
     * The key of the device
     */
    private String key;

    /**
     * Get a string representation of this device entry
     * @return The string representation
     */
    @Override
    public final String toString() {
        // A DeviceException from the getters is printed and an empty string is returned, so
        // toString never throws it.
        try {
            if (device == null) return Messages.getMessage("unsupported.device");
            // Format is "name [title|subtitle]".
            return device.getName() + " ["+
                device.getTitle() + "|"+
                device.getSubtitle() + "]";
        } catch (DeviceException ex) {ex.printStackTrace();}
        return "";
    }

    /**
     * Get the title of the device
     * @return The title of the device,
     * otherwise a string identifying unsupported devices
     * @throws DeviceException If the device info could not be obtained
     */
    public final String getTitle() throws DeviceException {
        // A null device marks an unsupported device. The title gives a localized marker, while
        // subtitle and identifier give "".
        if (device == null) return Messages.getMessage("unsupported.device");
        return device.getTitle();
    }

    /**
     * Get the subtitle of a device
     * @return The subtitle of the device
     * @throws DeviceException If the device info could not be obtained
     */
    public final String getSubtitle() throws DeviceException {
        if (device == null) return "";
        return device.getSubtitle();
    }

    /**
     * Get the identifier of a device
     * @return The identifier of the device
     * @throws DeviceException If the device info could not be obtained
     */
    public final String getIdentifier() throws DeviceException {
        if (device == null) return "";
        return device.getIdentifier();
    }

    /**
     * Compare two device entries
     * @param o An instance of DeviceEntry
     * @return True if the key, all device info return values and the
     * device info classes are equal
     */
    @Override
    public final boolean equals(Object o) {
        // Equality needs the same key, the same name, title, subtitle and extra, and the same
        // DeviceInfo class. The identifier is not compared. Any DeviceException while comparing
        // makes the entries unequal.
        if (o instanceof DeviceEntry) {
            DeviceEntry dev = (DeviceEntry) o;
            DeviceInfo a;
            DeviceInfo b;
            a = this.device;
            b = dev.device;
            if (key == null ? dev.key == null : key.equals(dev.key)) {
                if (a == null || b == null) return a == b;
                try {
                    if (a.getName().equals(b.getName()) &&
                        a.getTitle().equals(b.getTitle()) &&
                        a.getSubtitle().equals(b.getSubtitle()) &&
                        a.getExtra().equals(b.getExtra())) {
                        return a.getClass().equals(dev.device.getClass());
                    }
                } catch (DeviceException ex) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Get a hash code consistent with equals
     * @return The hash code of the key
     */
    @Override
    public final int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
