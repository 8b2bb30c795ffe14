package velsato.ide;

import java.util.HashSet;
import java.util.Iterator;

import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class AbstractResourceDialog {
  // resource
  public static final ImageLoader imageLoader = ImageLoaderFactory
      .getImageLoader ("velsato.ide.devicebrowser"); //$NON-NLS-1$

  private static ResourceBundle resourceBundle = ResourceBundleFactory
      .getResourceBundle ("velsato.ide.devicebrowser"); //$NON-NLS-1$

  // property
  public IProperties properties;

  /**
   * Carries the answer out of the syncExec runnable, which cannot assign a local variable of
   * confirmWarning.
   */
  public boolean confirmed;

  // listeners
  public HashSet listeners = new HashSet ();


  /** Registers a communication listener. */
  public final void addListener (final CommunicationListener listener) {
    // The set holds each listener once. fireEvent and fireErrorEvent iterate a copy, so listeners
    // may add or remove themselves while being notified.
    listeners.add (listener);
  } // addListener


  /** Removes a communication listener. */
  public final void removeListener (final CommunicationListener listener) {
    listeners.remove (listener);
  } // removeListener


  /** Sends an event with the given code to all registered listeners. */
  public final void fireEvent (final int code) {
    // build up the event
    final StatusEvent event = new StatusEvent (this,
                                                             code);

    // inform all listeners
    for (final Iterator i = new HashSet (listeners).iterator (); i.hasNext ();) {
      ( (CommunicationListener) i.next ()).onCommunicationEvent (event);
    }
  } // fireEvent


  /**
   * Reports an unhandled exception. Throws an appropriate event to all
   * currently registered listeners.
   */
  public final void fireErrorEvent (final Throwable ex) {
    // build up the event
    final StatusEvent event = new StatusEvent (this,
                                                             10,
                                                             ex);

    // inform all listeners
    for (final Iterator i = new HashSet (listeners).iterator (); i.hasNext ();) {
      ( (CommunicationListener) i.next ()).onCommunicationEvent (event);
    }
  } // fireErrorEvent


  /**
   * Tries to reset the device to its initial state.
   */
  public static void resetDevice (final Device device) {
    // A null device is ignored.
    if (device == null) {
      return;
    }

    // set the message text
    final IProgressBar currentProgressBar = ProgressBarManager
        .getCurrentProgressBar ();
    // There may be no current progress bar, so every message is optional.
    if (currentProgressBar != null) {
      currentProgressBar.setText (resourceBundle
          .getString ("message.reset.device")); //$NON-NLS-1$
    }

    // reset the device
    final IMethodInvoker d = (IMethodInvoker) device
        .getService (IMethodInvoker.class);
    // Devices without an IMethodInvoker adapter are not reset. A DeviceException is only shown as
    // progress text; other exceptions propagate.
    if (d != null) {
      try {
        d.invoke ("reset", null); //$NON-NLS-1$
      } catch (final DeviceException ex) {
        if (currentProgressBar != null) {
          currentProgressBar.setText (ex.getMessage ());
        }
      }
    }
  } // resetDevice


  /**
   * Shows an error dialog with the given error description.
   */
  public final void showError (final String message) {
    showErrorWithDetail (message,
                         null);
  } // showError


  /**
   * Shows an error dialog with the given error description and detailed error
   * description.
   */
  public final void showErrorWithDetail (final String error,
                                         final String detail) {
    // A null error opens no dialog.
    if (error == null) {
      return;
    }

    // open the dialog
    final Display display = Display.getDefault ();
    // SWT widgets must be created on the display thread. Other threads go through syncExec and are
    // blocked until the dialog is closed.
    if (display.getThread () == Thread.currentThread ()) {
      // open the message dialog
      Shell activeShell = display.getActiveShell ();
      if (activeShell == null) {
        activeShell = display.getActiveShell ();
      }
      final MessageDialog violationDialog = new MessageDialog (activeShell,
          SWT.ICON_ERROR |
              SWT.OK);
      violationDialog.setText (resourceBundle
          .getString ("headline.error")); //$NON-NLS-1$
      violationDialog.setMessage (error,
                                  detail);
      violationDialog.open ();
    } else {
      display.syncExec (new Runnable () {

        public final void run () {
          // open the message dialog
          Shell activeShell = display.getActiveShell ();
          if (activeShell == null) {
            activeShell = display.getActiveShell ();
          }
          final MessageDialog violationDialog = new MessageDialog (activeShell,
              SWT.ICON_ERROR |
                  SWT.OK);
          violationDialog.setText (resourceBundle
              .getString ("headline.error")); //$NON-NLS-1$
          violationDialog.setMessage (error,
                                      detail);
          violationDialog.open ();
        } // run
      }); // exec synchronously

    } // if else
  } // showErrorWithDetail


  /**
   * Shows a warning confirmation request with a Yes and No button. Returns
   * true if the user pressed "Yes" in the dialog; false otherwise.
   */
  public final boolean confirmWarning (final String warning) {
    // A null warning counts as "No".
    if (warning == null) {
      return false;
    }

    // open the dialog
    final Display display = Display.getDefault ();
    if (display.getThread () == Thread.currentThread ()) {
      // open the message dialog
      Shell activeShell = display.getActiveShell ();
      final boolean ownShell = activeShell == null;
      if (ownShell) {
        activeShell = new Shell (display);
      }
      final MessageBox warningDialog = new MessageBox (activeShell,
          SWT.YES |
              SWT.NO |
              SWT.ICON_WARNING);
      warningDialog.setText (resourceBundle
          .getString ("headline.warning")); //$NON-NLS-1$
      warningDialog.setMessage (warning);

      int ret = warningDialog.open ();
      if (ownShell) {
        activeShell.dispose ();
      }
      // Any result other than YES, such as closing the box, counts as "No".
      switch (ret) {
        case SWT.YES:
          return true;
        case SWT.NO:
        default:
          return false;
      }
    } else {
      // syncExec waits for the runnable, so the confirmed value returned below is the one just
      // set. The display-thread branch returns directly and leaves confirmed unchanged.
      display.syncExec (new Runnable () {

        public final void run () {
          // open the message dialog
          Shell activeShell = display.getActiveShell ();
          final boolean ownShell = activeShell == null;
          if (ownShell) {
            activeShell = new Shell (display);
          }
          final MessageBox warningDialog = new MessageBox (activeShell,
              SWT.YES |
                  SWT.NO |
                  SWT.ICON_WARNING);
          warningDialog.setText (resourceBundle
              .getString ("headline.warning")); //$NON-NLS-1$
          warningDialog.setMessage (warning);

          int ret = warningDialog.open ();
          if (ownShell) {
            activeShell.dispose ();
          }
          switch (ret) {
            case SWT.YES:
              confirmed = true;
              break;
            case SWT.NO:
            default:
              confirmed = false;
              break;
          }
        } // run
      }); // exec synchronously

    } // if else

    return confirmed;
  } // confirmWarning


  /**
   * @return Returns the resourceBundle.
   */
  public static ResourceBundle getResourceBundle () {
    return resourceBundle;
  }

} // class AbstractResourceDialog
