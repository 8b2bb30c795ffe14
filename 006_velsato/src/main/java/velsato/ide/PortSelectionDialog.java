/*
 * Shows a modal, resizable window where the user chooses and enables communication ports. A
 * check-box tree lists each device driver with its ports beneath it, and a stack of per-driver
 * settings panels sits beside it in a horizontal sash. Opening it deactivates the registered IDE
 * configuration, shows a progress window on an initial search, sizes the shell from stored
 * properties and starts a PortSearchThread, while populateTree and createPanels fill the tree and
 * the panels. OK saves the unchecked port names as denied ports and applies every panel, Cancel
 * resets every panel, and disposal frees the images and reactivates the configuration.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.ImageStream;
import velsato.util.display.ProgressBarManager;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This dialog allows the user to select a communication interface to be used
 * for the communication to the embedded system.
 */
public final class PortSelectionDialog extends Window {

  /**
   * Shared by all instances; supplies the title, button labels and messages, and the driver item
   * labels, which use driver.getName() as the key.
   */
  private static final ResourceBundle resourceBundle         = ResourceBundleFactory
                                                                 .getResourceBundle("velsato.ide.comm.dialogs");

  // Image resources/ dialog-panel
  private static final ImageLoader imageLoader               = ImageLoaderFactory
                                                                 .getImageLoader("velsato.ide.comm.dialogs");

  // Default images
  private final Image              portImage                = imageLoader.getImage(
                                                                 "port.gif", 16, 16);
  private final Image              commImage                = imageLoader.getImage(
                                                                 "comm.gif", 16, 16);

  private final Image              commSettingsImage        = imageLoader
                                                                 .getImage("comm_settings.gif", 16, 16);

  /**
   * Maps an ImageStream name to the Image loaded from it, so drivers and ports sharing a stream
   * reuse one image; the entries are disposed together with the shell.
   */
  private HashMap                  imageCache               = new HashMap();

  // dialog body widgets
  private Button                   okButton, cancelButton;

  /**
   * One listener instance serves the OK button, the Cancel button and the port tree, which it
   * tells apart by event source.
   */
  private SelectionAdapter         selectionListener;
  /**
   * Top-level items are drivers, with no plain data but a "driver" key; their children carry a
   * TargetDevice as data plus "driver" and "enabled" keys.
   */
  private Tree                     portTree;
  
  /**
   * May be null; when set, it stores the last dialog size under comm.dialog.width and
   * comm.dialog.height.
   */
  public IProperties properties;

  // Panels for different port types (e.g. RS232, USB).
  PortPanel[]                      panels;
  /**
   * Shows one PortPanel at a time inside panelContainer; topControl stays null when no panels were
   * created.
   */
  private StackLayout              stackLayout;
  Composite                        panelContainer;
  private SashForm                 sashForm;

  // Enabled state per port name
  HashMap                          enabledCache             = new HashMap();
  
  
  /**
   * The shell is created right away, so getShell() works before open(); since blockOnOpen is
   * false, open() returns without waiting for the user.
   */
  public PortSelectionDialog(Shell parentShell, IProperties prop) {
	    super(parentShell);
	    properties = prop;
//  Default widget values
	    setShellStyle(SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
	    setBlockOnOpen(false);
	     // Calls the create() override below, so the minimum-size resize listener is attached
	     // here.
	     create();
	  }

  /**
   * The dialog can be resized, but not below its minimum size.
   */
  public final void create() {
    super.create();
//  Enforce the minimum dialog size and remember the current size
    Shell shell = this.getShell();
    // Each resize is clamped to at least the shell's computed size for a width hint of 128, e.g.
    // dragging to 100x80 with a computed minimum of 140x200 ends at 140x200; the clamped size is
    // saved so applyStoredSize can restore it.
    shell.addControlListener(new ControlAdapter() {
      public final void controlResized(ControlEvent evt) {
        Shell shell = getShell();
        Point rs = shell.getSize();
        Point minRs = shell.computeSize(128, -1);
        rs.x = java.lang.Math.max(rs.x, minRs.x);
        rs.y = java.lang.Math.max(rs.y, minRs.y);
        shell.setSize(rs);
        if ( properties != null ) { 
          properties.putInt("comm.dialog.width", rs.x);
          properties.putInt("comm.dialog.height", rs.y);
        }
      }
    });
  }

  /**
   * JFace calls this during create(), before createContents, so this single-column grid lays out
   * the sash and the button panel added there.
   */
  public final void configureShell(Shell shell) {
    super.configureShell(shell);

    // The main dialog layout
    GridLayout dialogLayout = new GridLayout(1, false);
    dialogLayout.marginWidth = 6;
    dialogLayout.marginHeight = 6;
    shell.setLayout(dialogLayout);

    shell.setText(resourceBundle.getString("dialog.comm.title"));

    // Cleanup runs once, when the shell is disposed after close().
    shell.addDisposeListener(new DisposeListener() {

      // When the dialog is closed dispose the images
      public final void widgetDisposed(DisposeEvent ev) {
        // The three default images belong to this instance and are released here together with the
        // cached ones.
        portImage.dispose();
        commImage.dispose();
        commSettingsImage.dispose();

        // dispose cached images
        for (Iterator i = imageCache.values().iterator(); i.hasNext();) {
          Image image;
          // Null entries and images that are already disposed are skipped.
          if ((image = (Image) i.next()) != null && !image.isDisposed()) {
            image.dispose();
          }
        }
        // Reverses the deactivation done in open().
        Configuration config = IdeWindowRegistry.get();
        if (config != null) {
          config.setActive(true);
        }
      }

    });

  }

  /**
   * Deactivates the IDE configuration while the dialog exists; the dispose listener turns it back
   * on.
   */
  public final int open() {
    Configuration config = IdeWindowRegistry.get();
    if (config != null) {
      config.setActive(false);
    }

    // startSearch(true) shows the window and launches the search; the return code is read
    // immediately afterwards, without waiting for the user.
    startSearch(true);
    return getReturnCode();
  }

  // ------------------------------------------------------------------------
  // - LAYOUT
  // ------------------------------------------------------------------------

  public final Control createContents(Composite parent) {

    // The sash holds the tree on the left and the panel container on the right; both are added
    // further down in this method.
    sashForm = new SashForm(parent, SWT.HORIZONTAL);

    Composite buttonPanel = new Composite(parent, SWT.NONE);
    GridLayout buttonLayout = new GridLayout(2, true);
    buttonLayout.marginWidth = 0;
    buttonLayout.marginHeight = 0;
    buttonPanel.setLayout(buttonLayout);
    // Two equal columns give OK and Cancel the same width, and the panel sits at the bottom right.
    buttonPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_END));

    // Create the listener
    this.selectionListener = new SelectionAdapter() {

      public final void widgetSelected(SelectionEvent ev) {
        Object obj;
        // Cancel discards pending edits in every panel before closing and writes nothing to
        // DeveloperSettings.
        if ((obj = ev.getSource()) == cancelButton) {
          if (panels != null) {
            for (int i = 0; i < panels.length; i++) {
              panels[i].reset();
            }
          }
          close();
        } else if (obj == okButton) {
          // Only child items carrying a TargetDevice count, and each unchecked one adds its name.
          // E.g. with ports A and B checked and C unchecked, the list is [C].
          TreeItem[] driverItems = getDriverItems();
          List deniedPorts = new ArrayList();
          for (int i = 0; i < driverItems.length; i++) {
            TargetDevice port;
            TreeItem[] items = driverItems[i].getItems();
            for (int j = 0; j < items.length; j++) {
              boolean checked = items[j].getChecked();
              if ((port = (TargetDevice) items[j].getData()) != null) {
                if (!checked) {
                  deniedPorts.add(port.getName());
                }
              }
            }
          }
          // Store denied port settings
          DeveloperSettings ds = new DeveloperSettings("velsato.util.comm");
          // populateTree reads this same key to decide which ports start unchecked.
          ds.putList("denied.port", deniedPorts);

          // Store panel settings
          if (panels != null) {
            for (int i = 0; i < panels.length; i++) {
              // Panels persist their own settings only on OK.
              panels[i].apply();
            }
          }

          close();
        } else if (obj == portTree) {
          // manage hierarchical check state
          TreeItem item = (TreeItem) ev.item;

          // Disabled ports can not be selected; the selection moves to the
          // driver item instead.
          Boolean enabled = (Boolean) item.getData("enabled");
          // For a disabled port, a check toggle is undone by flipping it back and the selection
          // moves to its driver. Neither check propagation nor a panel update happens.
          if (enabled != null && !enabled.booleanValue()) {
            if (ev.detail == SWT.CHECK) {
              item.setChecked(!item.getChecked());
            }
            portTree.setSelection(new TreeItem[] {item.getParentItem()});
            return;
          }

          TreeItem[] children = item.getItems();

          // Driver items carry no plain data. Checking a non-grayed driver checks all its ports, a
          // checked grayed driver leaves its ports unchanged, and unchecking clears all ports and
          // the gray state.
          if (item.getData() == null) {
            if (item.getChecked()) {
              if (!item.getGrayed()) {
                for (int i = 0; i < children.length; i++) {
                  children[i].setChecked(true);
                }
              }
            } else {
              for (int i = 0; i < children.length; i++) {
                children[i].setChecked(false);
              }
              item.setGrayed(false);
            }
          } else {
            // A port change recomputes its driver's checked and grayed state from all sibling
            // ports.
            updateCheckState(item.getParentItem());
          }

          // Update the current panel if the selection is a port selection or a
          // driver
          DeviceDriver driver = (DeviceDriver) item.getData("driver");
          // Driver and port items both carry the driver, so either one brings that driver's panel
          // to the top; the layout is redone only when the top control changes.
          if (driver != null) {
            if (panels != null) {
              for (int i = 0; i < panels.length; i++) {
                if (panels[i].getDriver().equals(driver)) {
                  if (stackLayout.topControl != panels[i]) {
                    stackLayout.topControl = panels[i];
                    panelContainer.layout();
                  }
                }
              }
            }
          }

          // Notify the panel about the current selection
          if (stackLayout.topControl == null) {
            // Nothing is shown when no panels exist, so there is nothing to notify.
            return;
          }
          // A driver item sends null to the panel instead of a port.
          if (item.getData() instanceof TargetDevice) {
            ((PortPanel) stackLayout.topControl).portSelected((TargetDevice) item
                .getData());
          } else {
            ((PortPanel) stackLayout.topControl).portSelected(null);
          }

        }
      }
    };

    // Create the connection tree
    this.portTree = new Tree(sashForm, SWT.CHECK | SWT.BORDER);

    // Create the panels

    this.panelContainer = new Composite(sashForm, SWT.NONE);
    // Only topControl is visible; createPanels adds the panels as children of panelContainer.
    stackLayout = new StackLayout();
    stackLayout.marginWidth = 3;
    panelContainer.setLayout(stackLayout);

    GridData treeData = new GridData(GridData.FILL_BOTH);
    // The sash's preferred height at this point, before any panels exist, becomes its minimum
    // height in the grid.
    treeData.minimumHeight = sashForm.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
    sashForm.setLayoutData(treeData);

    portTree.addSelectionListener(selectionListener);

    // Create the button panel
    this.okButton = new Button(buttonPanel, SWT.PUSH);
    this.cancelButton = new Button(buttonPanel, SWT.PUSH);

    okButton.setText(resourceBundle.getString("ok"));
    okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    okButton.addSelectionListener(selectionListener);

    cancelButton.setText(resourceBundle.getString("cancel"));
    cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cancelButton.addSelectionListener(selectionListener);

    // Returns the parent rather than a new composite, so the shell itself is the contents control.
    return parent;
  }

  /**
   * Creates the panels for each driver.
   * 
   * @param list
   *            the list of supported drivers.
   */
  void createPanels(DeviceDriver[] list) {
    // Panels are chosen by the driver's description string, and other descriptions get no panel.
    // So panels can be shorter than list, and indices need not line up with drivers.
    List panelList = new ArrayList();
    for (int i = 0; i < list.length; ++i) {
      if ("RS232Driver".equals(list[i].getDescription())) {
        panelList.add(new RS232Panel(this, panelContainer, SWT.NONE));
      } else if ("FileDriver".equals(list[i].getDescription())) {
        panelList.add(new FilePortPanel(this, panelContainer, SWT.NONE));
      } else if ("EthernetDriver".equals(list[i].getDescription())) {
        panelList.add(new EthernetPanel(this, panelContainer, SWT.NONE));
      } else if ("USBDriver".equals(list[i].getDescription())) {
        panelList.add(new CommDriverPage(this, panelContainer, SWT.NONE));
      }
    }
    // Load the panels
    this.panels = new PortPanel[panelList.size()];
    panelList.toArray(panels);
    if (panels.length > 0) {
      // The first created panel is the one shown at the start.
      stackLayout.topControl = panels[0];
    }
    panelContainer.layout();
  }

  /**
   * Builds the denied list from the current check states, as the OK handler does, but stores
   * nothing.
   */
  public final List getDeniedPorts() {
    List deniedPorts = new ArrayList();
    TreeItem[] driverItems = portTree.getItems();
    for (int i = 0; i < driverItems.length; i++) {
      TargetDevice port;
      TreeItem[] items = driverItems[i].getItems();
      for (int j = 0; j < items.length; j++) {
        boolean checked = items[j].getChecked();
        if ((port = (TargetDevice) items[j].getData()) != null) {
          if (!checked) {
            deniedPorts.add(port.getName());
          }
        }
      }
    }
    return deniedPorts;
  }

  /**
   * 
   * @return an array with one TreeItem per driver
   */
  public final TreeItem[] getDriverItems() {
    // Top-level items in the order populateTree added the drivers.
    return portTree.getItems();
  }

  /**
   * Only an initial search shows a progress window, with indeterminate progress (-1), and applies
   * the stored size; a repeat search passes a null progress window to the thread.
   */
  public final void startSearch(boolean initial) {
    ProgressWindow pw = null;
    if (initial) {
      ProgressBarManager.setCurrentProgressBar(pw = new ProgressWindow(getShell()));
      pw.setText(resourceBundle.getString("searching.for.ports"));
      pw.open();
      pw.setProgress(-1);
    }
    final ProgressWindow pw2 = pw;
    if (initial) {
      applyStoredSize();
    }
    // Window.open shows the shell without blocking; the search then runs on its own thread and
    // receives the progress window.
    super.open();
    PortSearchThread searchThread = new PortSearchThread(this, initial, pw2);
    searchThread.start();
  }

  private void applyStoredSize() {
    // the dialogs initial dimension must be at least 600*450
    Shell shell = getShell();
    // The minimum starting size is the shell's computed size for 600x450 hints. E.g. a stored
    // 500x700 with that minimum at 600x450 becomes 600x700.
    Point initSize = shell.computeSize(600, 450);
    int width = properties != null ? properties.getInt("comm.dialog.width",
        initSize.x) : initSize.x;
    int height = properties != null ? properties.getInt("comm.dialog.height",
        initSize.y) : initSize.y;
    Point iniSize = new Point(width, height);
    iniSize.x = java.lang.Math.max(iniSize.x, initSize.x);
    iniSize.y = java.lang.Math.max(iniSize.y, initSize.y);
    shell.setSize(iniSize);
    // The location is computed from the final size, not the minimum.
    shell.setLocation(getInitialLocation(iniSize));
  }

  /**
   * Adds the various connections to the tree-structure
   */
  void populateTree(DeviceDriver[] drivers, ProgressWindow pw) {

    // Reset current content
    portTree.removeAll();

    // With no drivers, the progress window is closed before the error message appears, and the
    // tree stays empty.
    if (drivers == null || drivers.length == 0) {
      if (pw != null) {
        pw.close();
        ProgressBarManager.setCurrentProgressBar(null);
      }
      MessageDialog.openError(getShell(), resourceBundle
          .getString("headline.error"), resourceBundle
          .getString("dialog.comm.no.ports"));
      return;
    }

    // get the denied port settings
    DeveloperSettings ds = new DeveloperSettings("velsato.util.comm");
    // Ports named in this list start unchecked, and all others start checked.
    List deniedPorts = ds.getList("denied.port", new ArrayList());

    // Number of ports added to the tree
    int connectionNumber = 0;

    for (int i = 0; i < drivers.length; ++i) {
      // Add the driver to the tree widget
      DeviceDriver driver = drivers[i];
      TreeItem driverItem = new TreeItem(portTree, SWT.NONE);
      // The driver's name serves as a resource key for its label.
      driverItem.setText(resourceBundle.getString(driver.getName()));
      ImageStream is = driver.getImageStream();
      Image img = null;
      if (is != null) {
        // Images are looked up in the cache first, then loaded; a failed load falls back to
        // commImage and is not cached.
        img = (Image) imageCache.get(is.getName());
        if (img == null) {
          if ((img = imageLoader.getImage(is, 16, 16)) != null) {
            imageCache.put(is.getName(), img);
          }
        }
      }
      if (img == null) {
        img = commImage;
      }
      driverItem.setImage(img);
      driverItem.setData("driver", driver);

      // Add the ports to the tree widget
      TargetDevice port;
      List list = driver.getChildren();
      // connectionNumber grows by one per port, counted across all drivers.
      for (Iterator iter = list.iterator(); iter.hasNext(); ++connectionNumber) {
        port = (TargetDevice) iter.next();
        String portItem = port.getName();
        TreeItem item = new TreeItem(driverItem, SWT.NONE);
        driverItem.setExpanded(true);
        item.setText(port.getDescription());
        item.setData(port);
        item.setData("driver", driver);
        item.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        is = port.getImageStream();
        img = null;
        if (is != null) {
          img = (Image) imageCache.get(is.getName());
          if (img == null) {
            if ((img = imageLoader.getImage(is, 16, 16)) != null) {
              imageCache.put(is.getName(), img);
            }
          }
        }
        if (img == null) {
          img = portImage;
        }
        item.setImage(img);
        item.setChecked(!deniedPorts.contains(portItem));

        // The connected state is recorded the first time a port name is seen and reused by later
        // populateTree calls for that name.
        Boolean connected = (Boolean) enabledCache.get(portItem);
        if (connected == null) {
          connected = new Boolean(port.isConnected());
          enabledCache.put(portItem, connected);
        }
        item.setData("enabled", connected);
        if (!connected.booleanValue()) {
          // Disconnected ports are drawn in the inactive-title color; the selection handler checks
          // the "enabled" key to block them.
          item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
        }

        // Runs after each port is added, so after the loop the driver reflects all its ports. E.g.
        // 1 of 3 checked gives checked and grayed.
        updateCheckState(driverItem);
      }

      // Select the first driver
      if (i == 0) {
        // setSelection raises no selection event, so no panel switch happens here.
        portTree.setSelection(driverItem);
      }
    }

    portTree.layout();
    if (pw != null) {
      pw.close();
      ProgressBarManager.setCurrentProgressBar(null);
    }

    // Drivers exist but none has ports; the error appears after the tree is laid out and the
    // progress window is closed.
    if (connectionNumber == 0) {
      MessageDialog.openError(getShell(), resourceBundle
          .getString("headline.error"), resourceBundle
          .getString("dialog.comm.no.ports"));
    }
  }

  /**
   * Updates the check and grayed state of a driver item from its port items.
   * 
   * @param item
   *            the driver item
   */
  private static void updateCheckState(TreeItem item) {
    // Get all child items;
    TreeItem[] items = item.getItems();

    // Get the selection count
    int count = 0;
    // Counts the checked ports under this driver.
    for (int i = 0; i < items.length; ++i) {
      if (items[i].getChecked()) {
        ++count;
      }
    }

    // Check state of the driver
    item.setChecked(count > 0);
    // All checked gives checked and not grayed; some checked gives checked and grayed; none
    // checked, or no children, gives unchecked and not grayed.
    item.setGrayed(count > 0 && count < items.length);
  }

  /**
   * Selects the first port item whose TargetDevice equals port and leaves the selection unchanged
   * when none matches. The listener and the panels are not notified.
   */
  public final void selectPort(TargetDevice port) {
    TreeItem[] driverItems = getDriverItems();
    for (int i = 0; i < driverItems.length; i++) {
      TargetDevice p;
      TreeItem[] items = driverItems[i].getItems();
      for (int j = 0; j < items.length; j++) {
        if ((p = (TargetDevice) items[j].getData()) != null) {
          if (p.equals(port)) {
            portTree.setSelection(new TreeItem[] {items[j]});
            return;
          }
        }
      }
    }
  }

}
