/*
 * Runs the port search off the UI thread and hands the result back to a PortSelectionDialog. On an
 * initial search it records whether each port of each non-null driver is connected, in the
 * dialog's enabledCache keyed by port name. It then posts one task to the SWT display that builds
 * the panels (initial search only), fills the tree and initializes every panel.
 */
package velsato.ide;

import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.dialogs.ProgressWindow;

import org.eclipse.swt.widgets.Display;

public final class PortSearchThread extends Thread {
  public final boolean             initial;
  public final ProgressWindow      progressWindow;
  public final PortSelectionDialog dialog;

  public PortSearchThread(PortSelectionDialog dialog, boolean initial,
      ProgressWindow pw) {
    super();
    this.dialog = dialog;
    this.initial = initial;
    this.progressWindow = pw;
  }

  public final void run() {
    final DeviceDriver[] drivers = DriverRegistry.getDrivers();

    if (initial) {
      DeviceDriver[] mydrivers = drivers;
      int length = drivers.length;
      for (int i = 0; i < length; i++) {
        DeviceDriver portlist = mydrivers[i];
        if (portlist != null) {
          List ports = portlist.getChildren();
          if (ports != null) {
            for (Iterator i2 = ports.iterator(); i2.hasNext();) {
              TargetDevice p = (TargetDevice) i2.next();
              dialog.enabledCache.put(p.getName(), Boolean.valueOf(p.isConnected()));
            }
          }
        }

      }
    }

    // The dialog may be closed before this task runs, so it first checks panelContainer and does
    // nothing once that is null or disposed.
    Display.getDefault().asyncExec(new Runnable() {

      public final void run() {
        if (dialog.panelContainer == null
            || dialog.panelContainer.isDisposed()) {
          return;
        }
        if (initial) {
          dialog.createPanels(drivers);
        }
        dialog.populateTree(drivers, progressWindow);
        if (dialog.panels != null) {
          for (int i = 0; i < dialog.panels.length; i++) {
            dialog.panels[i].doInit(initial);
          }
        }

      }
    });
  }

}
