package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWTException;

/**
 * Background refresh of the port list; restorePort asks to reconnect the stored port if it is
 * still offered afterwards.
 */
public final class Configuration$4 extends Thread {

    public final boolean val$restorePort;
    public final Configuration this$0;

    public Configuration$4(Configuration this$0, boolean val$restorePort2) {
        super();
        this.this$0 = this$0;
        val$restorePort = val$restorePort2;
    }

    public final void run() {
        // An SWTException, such as one from a disposed widget, ends the thread without further
        // updates.
        try {
            //read the stored values from app config
            DeveloperSettings devSettings = new DeveloperSettings("velsato.util.comm");
            List denyPorts = devSettings.getList("denied.port", new ArrayList());

            // Only one refresh runs at a time; a second call returns before touching any state.
            if (Configuration.isUpdateRunning(this$0))
                return;
            // Paired with setUpdating(this$0, -1) after the scan.
            Configuration.setUpdating(this$0, 1);
            Configuration.getPortsByName(this$0).clear();
            Configuration.getPortStates(this$0).clear();
            Configuration.getRefreshButton(this$0).setEnabled(false);
            this$0.showStatusMessage(Configuration.getUiBundle(this$0).getString("updating.ports"));
            List ports = DriverRegistry.getAllPorts();

            if (Configuration.isCancelled(this$0)) {
                Configuration.getRefreshButton(this$0).setEnabled(true);
                Configuration.setUpdating(this$0, -1);
                Configuration.setBusy(this$0, false);
                return;
            }

            Iterator coll = ports.iterator();
            while (coll.hasNext()) {
                TargetDevice port = (TargetDevice) coll.next();
                boolean avail = port.isConnected();
                // Every port gets a state entry, even one filtered out below.
                Configuration.getPortStates(this$0).put(port, Boolean.valueOf(avail));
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
                Configuration.getPortsByName(this$0).put(portName, port);
            }
            Configuration.getRefreshButton(this$0).setEnabled(true);
            Configuration.setUpdating(this$0, -1);
            this$0.showStatusMessage("");
            if (Configuration.isCancelled(this$0))
                return;
            boolean tryReconnect = val$restorePort;
            String activePort = Configuration.getConfig(this$0).get("port", null);
            // Reconnecting needs a stored port name that survived the filter above.
            if (activePort == null || !Configuration.getPortsByName(this$0).containsKey(activePort))
                tryReconnect = false;
            if (Configuration.isCancelled(this$0))
                return;
            // The buttons are changed on the display thread because this code runs on a background
            // thread, and they may be disposed by then.
            Configuration.getDisplay(this$0).asyncExec(new Runnable() {

                public final void run() {
                    if (Configuration.getConnectButton(Configuration$4.this.this$0).isDisposed() || Configuration.getDisconnectButton(Configuration$4.this.this$0).isDisposed()) {
                        return;
                    } else {
                        Configuration.getConnectButton(Configuration$4.this.this$0).setEnabled(true);
                        Configuration.getDisconnectButton(Configuration$4.this.this$0).setEnabled(true);
                        return;
                    }
                }
            });
            Configuration.setPortsLoaded(this$0, true);
            final int portCount = Configuration.getPortsByName(this$0).size();
            Configuration.setStatusTip(this$0, null);

            final boolean portValid = Configuration.isPortUsable(this$0, activePort);

            // With no usable port the connect action is disabled and an error with a tip is shown.
            if (portCount > 0) {
                if (portValid && tryReconnect)
                    Configuration.connectPort(this$0, false);
                else if (!Configuration.isPortConnected(this$0)) {
                    Configuration.setConnectEnabled(this$0, true);
                    this$0.showStatusMessage(Configuration.getMessageBundle(this$0).getString("not.connected"));
                }
            } else {
                Configuration.setConnectEnabled(this$0, false);
                Configuration.getStatusLabel(this$0).setText(Configuration.getErrorBundle(this$0).getString("error.no.ports"));
                // syncExec waits until the icon is set before the tip is stored.
                Configuration.getDisplay(this$0).syncExec(new Runnable() {

                    public final void run() {
                        Configuration.getStatusLabel(Configuration$4.this.this$0).setImage(Configuration.loadImage(Configuration$4.this.this$0, "error_icon.gif"));
                    }
                });
                Configuration.setStatusTip(this$0, Configuration.getTipBundle(this$0).getString("error.no.ports.tip"));
            }
            Configuration.setBusy(this$0, false);
        } catch (SWTException ex) {
            // ignored
        }
    }
}
