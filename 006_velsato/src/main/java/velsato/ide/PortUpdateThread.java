package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWTException;

/**
 * Background refresh of the port list; restorePort asks to reconnect the stored port if it is
 * still offered afterwards.
 */
public final class PortUpdateThread extends Thread {

    public final boolean restorePort;
    public final Configuration console;

    public PortUpdateThread(Configuration console, boolean restorePort) {
        super();
        this.console = console;
        this.restorePort = restorePort;
    }

    public final void run() {
        // An SWTException, such as one from a disposed widget, ends the thread without further
        // updates.
        try {
            //read the stored values from app config
            DeveloperSettings devSettings = new DeveloperSettings("velsato.util.comm");
            List denyPorts = devSettings.getList("denied.port", new ArrayList());

            // Only one refresh runs at a time; a second call returns before touching any state.
            if (Configuration.isUpdateRunning(console))
                return;
            // Paired with setUpdating(console, -1) after the scan.
            Configuration.setUpdating(console, 1);
            Configuration.getPortsByName(console).clear();
            Configuration.getPortStates(console).clear();
            Configuration.getRefreshButton(console).setEnabled(false);
            console.showStatusMessage(Configuration.getUiBundle(console).getString("updating.ports"));
            List ports = DriverRegistry.getAllPorts();

            if (Configuration.isCancelled(console)) {
                Configuration.getRefreshButton(console).setEnabled(true);
                Configuration.setUpdating(console, -1);
                Configuration.setBusy(console, false);
                return;
            }

            Iterator coll = ports.iterator();
            while (coll.hasNext()) {
                TargetDevice port = (TargetDevice) coll.next();
                boolean avail = port.isConnected();
                // Every port gets a state entry, even one filtered out below.
                Configuration.getPortStates(console).put(port, Boolean.valueOf(avail));
                if (!avail)
                    continue;
                String portName = port.getName();
                // exclude denied ports.
                if (denyPorts.contains(portName))
                    continue;
                if (!avail)
                    continue;
                if (!PortConnection.isSupportedPort(port))
                    continue;
                // Only ports that are connected, not denied and supported are offered by name.
                Configuration.getPortsByName(console).put(portName, port);
            }
            Configuration.getRefreshButton(console).setEnabled(true);
            Configuration.setUpdating(console, -1);
            console.showStatusMessage("");
            if (Configuration.isCancelled(console))
                return;
            boolean tryReconnect = restorePort;
            String activePort = Configuration.getConfig(console).get("port", null);
            // Reconnecting needs a stored port name that survived the filter above.
            if (activePort == null || !Configuration.getPortsByName(console).containsKey(activePort))
                tryReconnect = false;
            if (Configuration.isCancelled(console))
                return;
            // The buttons are changed on the display thread because this code runs on a background
            // thread, and they may be disposed by then.
            Configuration.getDisplay(console).asyncExec(new Runnable() {

                public final void run() {
                    if (Configuration.getConnectButton(PortUpdateThread.this.console).isDisposed() || Configuration.getDisconnectButton(PortUpdateThread.this.console).isDisposed()) {
                        return;
                    } else {
                        Configuration.getConnectButton(PortUpdateThread.this.console).setEnabled(true);
                        Configuration.getDisconnectButton(PortUpdateThread.this.console).setEnabled(true);
                        return;
                    }
                }
            });
            Configuration.setPortsLoaded(console, true);
            final int portCount = Configuration.getPortsByName(console).size();
            Configuration.setStatusTip(console, null);

            final boolean portValid = Configuration.isPortUsable(console, activePort);

            // With no usable port the connect action is disabled and an error with a tip is shown.
            if (portCount > 0) {
                if (portValid && tryReconnect)
                    Configuration.connectPort(console, false);
                else if (!Configuration.isPortConnected(console)) {
                    Configuration.setConnectEnabled(console, true);
                    console.showStatusMessage(Configuration.getMessageBundle(console).getString("not.connected"));
                }
            } else {
                Configuration.setConnectEnabled(console, false);
                Configuration.getStatusLabel(console).setText(Configuration.getErrorBundle(console).getString("error.no.ports"));
                // syncExec waits until the icon is set before the tip is stored.
                Configuration.getDisplay(console).syncExec(new Runnable() {

                    public final void run() {
                        Configuration.getStatusLabel(PortUpdateThread.this.console).setImage(Configuration.loadImage(PortUpdateThread.this.console, "error_icon.gif"));
                    }
                });
                Configuration.setStatusTip(console, Configuration.getTipBundle(console).getString("error.no.ports.tip"));
            }
            Configuration.setBusy(console, false);
        } catch (SWTException ex) {
            // ignored
        }
    }
}
