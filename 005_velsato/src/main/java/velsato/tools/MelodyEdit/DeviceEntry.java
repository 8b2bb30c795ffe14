package velsato.tools.MelodyEdit;

import velsato.editor.DeviceException;

/** Wraps a device instance of a given device type. */
public final class DeviceEntry {
    /** Type of the device. */
    private String deviceType;

    /** A device instance of the needed device-type, may be null if not supported. */
    private Device device;


    /** Returns a human-readable string for displaying in the graph-view. */
    public final String toString() {
        try {
            // A null device shows the localized unsupported text. A DeviceException is printed and
            // yields an empty string.
            return (device == null) ? VelsaToMessages.getMessage("unsupported.device") :
                device.getVendor() + " [" + device.getName() + "|" + device.getVersion() +"]";
        } catch (DeviceException e) {e.printStackTrace();}
        return "";
    }

    /** Returns the device-name, UNSUPPORTED_DEVICE if devive is not supported. */
    public final String getName() throws DeviceException {
        // A null device gives the same localized text as toString, never null.
        return (device == null) ? VelsaToMessages.getMessage("unsupported.device") : device.getName();
    }

    /** Returns the device-version, or empty string if no version is available. */
    public final String getVersion() throws DeviceException
    {
        return (device == null) ? "" : device.getVersion();
    }

    /** Returns the device-description, or empty string if no description is available. */
    public final String getDescription() throws DeviceException
    {
        return (device == null) ? "" : device.getDescription();
    }

    /** The equals-method, true if same device-type and same device data and class, false otherwise. */
    public final boolean equals(Object o) {

        // Equality needs the same deviceType plus matching vendor, name, version, variant and
        // device class. A null device equals only another null device. Any
        // DeviceException means unequal.
        if (o instanceof DeviceEntry) {
            DeviceEntry s = (DeviceEntry) o;
            Device sDevice = s.device;
            Device thisDevice = this.device;
            if(deviceType == null ? s.deviceType == null : deviceType.equals(s.deviceType)) {
                if (thisDevice == null || sDevice == null) return thisDevice == sDevice;
                try {
                    return thisDevice.getVendor().equals(sDevice.getVendor())
                        && thisDevice.getName().equals(sDevice.getName())
                        && thisDevice.getVersion().equals(sDevice.getVersion())
                        && thisDevice.getVariant().equals(sDevice.getVariant())
                        && this.device.getClass().equals(s.device.getClass());
                } catch(DeviceException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /** The hashCode-method, consistent with equals since equal entries share the device-type. */
    public final int hashCode() {
        return (deviceType == null) ? 0 : deviceType.hashCode();
    }

}
