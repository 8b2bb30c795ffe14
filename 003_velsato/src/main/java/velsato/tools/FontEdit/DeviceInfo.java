package velsato.tools.FontEdit;

import velsato.editor.DeviceException;

/**
 * The info a device gives about itself, as a DeviceEntry shows and compares it.
 */
public interface DeviceInfo {

    String getName() throws DeviceException;

    String getTitle() throws DeviceException;

    String getSubtitle() throws DeviceException;

    String getIdentifier() throws DeviceException;

    String getExtra() throws DeviceException;
}
