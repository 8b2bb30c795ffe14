/*
 * Navigator command action that, after its command succeeds, removes the current device and
 * refreshes.
 */
package velsato.ide;

public final class RemoveDeviceAction extends DeviceNavigator.CommandAction {

    public final DeviceNavigator	navigator;

    public RemoveDeviceAction( final DeviceNavigator navigator, String label, String[] command ) {
        navigator.super(label, command);
        this.navigator = navigator;
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (DeviceException e) {
            // A failed command leaves the device list and selection unchanged.
            return;
        }
        navigator.m_deviceList.remove(navigator.m_currDevice);
        navigator.m_currDevice = null;
        navigator.refresh();
    }

}
