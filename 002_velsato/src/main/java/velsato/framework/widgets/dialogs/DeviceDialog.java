/*
 * Shows a modal, resizable window that lists Profile entries and returns the one the user
 * confirms. The constructors build the whole widget tree at once through create(), so the list and
 * buttons exist before selectDevice fills the list and opens the window, blocking. Clicks on the
 * list, the checkbox and the buttons all go through one shared SelectionAdapter, which keeps the
 * chosen Profile in the device field and sets the return code before closing. Search clicks and
 * selections are passed on to registered SelectionListeners through fireEvent, and devices can be
 * added from any thread through addDevice.
 */
package velsato.framework.widgets.dialogs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.DeviceLister;
import velsato.editor.VelsaToException2;
import velsato.util.profile.Profile;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog lets the user select a device from a list of profiles. The list
 * can be given by the caller or filled by listeners reacting to the search
 * button.
 */
public class DeviceDialog extends Window {
  private static final ResourceBundle m_resourceBundle = ResourceBundleFactory
      .getResourceBundle("velsato.framework.widgets.dialogs");
  /**
   * Bit flags to combine in the constructor style; DEVICE_SELECTED is never a button and only
   * serves as the detail of fired events.
   */
  public static final int BUTTON_OK = 0x1;
  public static final int BUTTON_CANCEL = 0x2;
  public static final int BUTTON_SEARCH = 0x4;
  public static final int DEVICE_SELECTED = 0x8;

  // devices
  private DeviceLister deviceContainer;
  private Button m_okButton;
  private Button m_cancelButton;
  private Button m_searchButton;
  private Button m_showCustomNamesButton;
  private SelectionAdapter selectionAction;
  /**
   * Last Profile taken from the list selection; selectDevice returns it only when the window
   * closes with OK.
   */
  private Profile device;
  /**
   * Notified by fireEvent in the order added; a listener added twice is called twice.
   */
  private List m_listeners = new ArrayList();
  /**
   * Holds only button bits: the constructor masks with 0x7, so BUTTON_OK | DEVICE_SELECTED (9)
   * becomes 1.
   */
  private int m_style = BUTTON_OK | BUTTON_CANCEL; //default is OK and CANCEL
  private IProperties m_properties;

  public DeviceDialog(Shell parentShell, IProperties properties, int style) {
    super(parentShell);
    m_style = style & 0x7; // mask only first three values are allowed
    // Starting at CANCEL means any close that bypasses the OK and default-selection paths makes
    // selectDevice return null.
    setReturnCode(Window.CANCEL);
    setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
    setBlockOnOpen(true); // just true allowed
    m_properties = properties;
    // create() runs configureShell and createContents right away, so getShell() and the widgets
    // exist before any call to selectDevice, addDevice or clear.
    create(); // this creates already the gui
  }
  
  /**
   * Keeps the field default of BUTTON_OK | BUTTON_CANCEL, so no search button is created.
   */
  public DeviceDialog(Shell parentShell, IProperties properties) {
    super(parentShell);
    setReturnCode(Window.CANCEL);
    setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
    setBlockOnOpen(true); // just true allowed
    m_properties = properties;
    create(); // this creates already the gui
  }

  /**
   * button may combine flags, e.g. BUTTON_OK | BUTTON_SEARCH (5) changes both; buttons not created
   * for this style, or already disposed, are skipped.
   */
  public void setButtonEnabled(final int button, final boolean enabled) {
    Runnable runnable = new Runnable() {
      public final void run() {
        if ((button & BUTTON_OK) != 0) {
          if (m_okButton != null && !m_okButton.isDisposed())
            m_okButton.setEnabled(enabled);
        }
        if ((button & BUTTON_SEARCH) != 0) {
          if (m_searchButton != null && !m_searchButton.isDisposed())
            m_searchButton.setEnabled(enabled);
        }
        if ((button & BUTTON_CANCEL) != 0) {
          if (m_cancelButton != null && !m_cancelButton.isDisposed())
            m_cancelButton.setEnabled(enabled);
        }
      }
    };
    // SWT widgets may only be touched on the display thread; from any other thread syncExec runs
    // the work there and blocks the caller until it is done.
    if (Thread.currentThread() == Display.getDefault().getThread())
      runnable.run();
    else
      Display.getDefault().syncExec(runnable);
  }

  public void addSelectionListener(SelectionListener listener) {
    m_listeners.add(listener);
  }

  public void fireEvent(int type) {
    Event event = new Event();
    event.detail = type;
    event.widget = getShell();
    // getSource() returns this dialog rather than the shell, and detail carries the given flag, so
    // one listener can tell a search request from a selection.
    SelectionEvent evt = new SelectionEvent(event) {
            private static final long serialVersionUID = 1L;

            public final Object getSource() {
              return DeviceDialog.this;
            }
          };
    // Listeners run synchronously on the calling thread, in registration order.
    for (Iterator i = m_listeners.iterator(); i.hasNext();) {
      SelectionListener listener = (SelectionListener) i.next();
      listener.widgetSelected(evt);
    }
  }

  /* (non-JavaDoc)
   * Method declared in Window.
   */
  public void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setLayout(new FillLayout());
    newShell.setText(m_resourceBundle.getString("dialog.device.title"));
  }
  
  /* (non-JavaDoc)
   * Method declared in Window.
   */
  public Control createContents(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, true);
    layout.marginWidth = 12;
    layout.marginHeight = 6;
    composite.setLayout(layout);

    Label label = new Label(composite, SWT.NONE);
    label.setText(m_resourceBundle.getString("dialog.device.instruction"));
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    deviceContainer = new DeviceLister(composite, SWT.BORDER | SWT.SINGLE);
    GridData data = new GridData(GridData.FILL_BOTH);
    data.verticalIndent = 6;
    // A fixed preferred height keeps the list visible when the window is sized to its preferred
    // size, even while the list is empty.
    data.heightHint = 150;
    deviceContainer.setLayoutData(data);

    Composite optionContainer = new Composite(composite, 8388608);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.verticalIndent = 6;
    optionContainer.setLayoutData(data);
    optionContainer.setLayout(new GridLayout(2, false));

    // One adapter serves the list, the checkbox and every button, telling them apart by comparing
    // the event source with each field.
    selectionAction = new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        Object o = e.getSource();
        if (o == m_showCustomNamesButton) {
          boolean customNames = m_showCustomNamesButton.getSelection();
          deviceContainer.setShowCustomNames(customNames);
          if (m_properties != null)
            m_properties.putBoolean("show.custom.names", customNames);
        } else if (o == m_cancelButton) {
          setReturnCode(Window.CANCEL);
          close();
        } else if (o == m_okButton) {
          setReturnCode(Window.OK);
          close();
        } else if (o == m_searchButton) {
          // Search only notifies listeners; the window stays open and the return code is
          // unchanged.
          fireEvent(BUTTON_SEARCH);
          return;
        } else if (o == deviceContainer) {
          java.util.List elem = deviceContainer.getSelection();
          // An empty selection clears device and disables OK, so OK never confirms a stale
          // Profile; only the first selected element is used.
          if (elem == null || elem.isEmpty()) {
            device = null;
            m_okButton.setEnabled(false);
          } else {
            device = (Profile) elem.get(0);
            m_okButton.setEnabled(true);
            fireEvent(DEVICE_SELECTED);
          }
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        Object o = e.getSource();
        // Default selection on the list confirms at once: DEVICE_SELECTED is fired before closing
        // with OK, so listeners see the choice while the shell still exists. An empty selection
        // does nothing.
        if (o == deviceContainer) {
          java.util.List elem = deviceContainer.getSelection();
          if (elem != null && !elem.isEmpty()) {
            device = (Profile) elem.get(0);
            fireEvent(DEVICE_SELECTED);
            m_okButton.setEnabled(true);
            setReturnCode(Window.OK);
            close();
          }
        }
      }
    };

    deviceContainer.addSelectionListener(selectionAction);

    int count = 0;
    
    // keep settings for displayed names 
    m_showCustomNamesButton = new Button(optionContainer, SWT.CHECK);
    m_showCustomNamesButton.setText(m_resourceBundle
        .getString("show.custom.names"));
    m_showCustomNamesButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // The checkbox is restored from the stored show.custom.names value (false when absent) and
    // written back on each toggle; with null properties it starts unchecked and nothing is saved.
    if(m_properties != null){
      boolean showCustom = m_properties.getBoolean("show.custom.names", false);
      m_showCustomNamesButton.setSelection(showCustom);
      deviceContainer.setShowCustomNames(showCustom); 
    }
    m_showCustomNamesButton.addSelectionListener(selectionAction);

    Composite buttonContainer = new Composite(optionContainer, 8388608);
    buttonContainer.setLayoutData(new GridData(
                    GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL));

    if ((m_style & BUTTON_OK) != 0) {
      count++;
      m_okButton = new Button(buttonContainer, SWT.PUSH);
      m_okButton.setText(m_resourceBundle.getString("ok"));
      m_okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      m_okButton.addSelectionListener(selectionAction);
      // Making OK the shell's default button lets Enter confirm the dialog.
      getShell().setDefaultButton(m_okButton);
    } 
    if ((m_style & BUTTON_CANCEL) != 0) {
      count++;
      m_cancelButton = new Button(buttonContainer, SWT.PUSH);
      m_cancelButton.setText(m_resourceBundle.getString("cancel"));
      m_cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      m_cancelButton.addSelectionListener(selectionAction);
    }
    if ((m_style & BUTTON_SEARCH) != 0) {
      count++;
      m_searchButton = new Button(buttonContainer, SWT.PUSH);
      m_searchButton.setText(m_resourceBundle.getString("dialog.search") + "...");
      m_searchButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      m_searchButton.addSelectionListener(selectionAction);
    }
    // One column per created button puts them in a single row of equal width; the default OK and
    // CANCEL style gives two columns.
    GridLayout buttonLayout = new GridLayout(count, true);
    buttonLayout.marginWidth = 0;
    buttonLayout.marginHeight = 0;
    buttonContainer.setLayout(buttonLayout);
    
    return composite;
  }

  //the list that is used as device list should contain objects of type Profile
  private void fillList(java.util.List list, Profile currentDevice) throws Exception {
    try {
      // The caller's list is copied, so later changes to it do not reach the lister.
      deviceContainer.setDevices(new ArrayList(list));
      if (currentDevice != null) {
        ArrayList list2 = new ArrayList();
        list2.add(currentDevice);
        deviceContainer.setSelection(list2);
      }
    } catch (Exception e) {
      // Any failure is rethrown as a plain Exception carrying only the original message.
      throw new Exception(e.getMessage());
    }
  }

  public void deviceFound(Profile dev) {
    // Devices that arrive after the shell is disposed, e.g. from a search that outlasts the
    // window, are ignored.
    if(getShell() != null && !getShell().isDisposed())
      addDevice(dev);
  }

  public void clear() {
    // Touches widgets directly, so it must run on the display thread; OK is disabled because the
    // selection is gone.
    if(!getShell().isDisposed()){
      deviceContainer.clear();
      m_okButton.setEnabled(false);
      getShell().layout();
    }
  }

  public void addDevice(final Profile device) {
    // syncExec lets any thread add a device; the caller blocks until it is added, and a
    // VelsaToException2 from the lister drops that device without notice.
    Display.getDefault().syncExec(new Runnable() {
      public final void run() {
        try {
          deviceContainer.addDevice(device);
          getShell().layout();
        } catch (VelsaToException2 e) {
          //do nothing
        }
      }
    });
  }

  public Profile selectDevice(java.util.List devices) throws Exception {
    return selectDevice(devices, null);
  }

  /**
   * Opens the dialog to select a device from the given list.
   * 
   * @param devices all devices
   * @param currentDevice the current device selected
   * @return the selected device, or null if the dialog was not confirmed
   * @throws Exception
   *           if the device list could not be filled
   */
  public Profile selectDevice(java.util.List devices, Profile currentDevice)
      throws Exception {
    // A given list is loaded with currentDevice selected in it.
    if (devices != null) {
      fillList(devices, currentDevice);
    }
    if (currentDevice != null) {
      // With no list, currentDevice becomes the only entry and is selected.
      if (devices == null) {
        addDevice(currentDevice);
        ArrayList list = new ArrayList();
        list.add(currentDevice);
        deviceContainer.setSelection(list);
      }
    } else if (currentDevice == null && devices != null
        && devices.size() == 1) {
      // With no current device, a one-entry list is selected automatically, so OK is enabled at
      // once.
      deviceContainer.setSelection(devices);
    }
    // The checkbox is shown only when the lister reports custom names.
    m_showCustomNamesButton.setVisible(deviceContainer.hasCustomNames());
    java.util.List elem = deviceContainer.getSelection();
    if (elem == null || elem.isEmpty()) {
      setButtonEnabled(BUTTON_OK, false);
    } else {
      // Presetting device lets OK confirm the preselected Profile even if the user never touches
      // the list.
      device = (Profile) elem.get(0);
      setButtonEnabled(BUTTON_OK, true);
    }
    Shell shell = getShell();
    // -1 is SWT.DEFAULT for both hints, so the shell takes its preferred size before being placed.
    Point point = shell.computeSize(-1, -1);
    shell.setSize(point);
    shell.setLocation(getInitialLocation(point));
    // open() blocks because block-on-open is set; it returns OK only after the OK button or a
    // default selection on the list.
    if(open() == Window.OK)
      return device;
    return null;
  }

  /**
   * With no list, the dialog shows only currentDevice plus any devices added later.
   */
  public Profile selectDevice(Profile currentDevice) throws Exception {
    return selectDevice(null, currentDevice);
  }
}
