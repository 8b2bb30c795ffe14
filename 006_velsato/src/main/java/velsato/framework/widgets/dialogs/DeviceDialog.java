/*
 * Shows a modal window in which the user picks one NavigableItem from a DeviceLister, and returns
 * that pick from selectDevice once the blocking open() ends with OK. Both constructors build the
 * controls right away through create(). Devices are loaded all at once through fillList, or one at
 * a time through the DeviceListener callbacks deviceFound and clear, where addDevice moves the
 * work onto the UI thread. One SelectionAdapter handles the list, the checkbox and the buttons by
 * checking the event source. It stores the current pick in the device field and keeps the OK
 * button's enabled state in step with it. Search clicks and list picks are passed on to registered
 * SelectionListeners through fireEvent, and the checkbox state is saved under "show.custom.names".
 */
package velsato.framework.widgets.dialogs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.editor.VelsaToException2;
import velsato.framework.widgets.DeviceLister;
import velsato.ide.DeviceListener;
import velsato.ide.NavigableItem;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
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

public class DeviceDialog extends Window implements DeviceListener {

    private static final ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.framework.widgets.dialogs");
    /**
     * These bit flags serve both as style bits and as fireEvent detail values. The constructor
     * masks the style down to OK, CANCEL and SEARCH, so DEVICE_SELECTED only ever appears as an
     * event detail.
     */
    public static final int BUTTON_OK = 0x01;
    public static final int BUTTON_CANCEL = 0x02;
    public static final int BUTTON_SEARCH = 0x04;
    public static final int DEVICE_SELECTED = 0x08;

    private DeviceLister deviceContainer;

    private Button m_okButton;
    private Button m_cancelButton;
    private Button m_searchButton;
    private Button m_showCustomNamesButton;

    private SelectionAdapter selectionAction;

    private NavigableItem device;

    private List m_listeners = new ArrayList();

    /**
     * The two-argument constructor keeps this default, so that form always shows OK and Cancel and
     * no search button.
     */
    private int m_style = BUTTON_OK | BUTTON_CANCEL;

    private IProperties m_properties;

    public DeviceDialog(Shell parentShell, IProperties p_properties, int style) {
        super(parentShell);
        // Bits outside the three button flags are dropped; for example, a style of 0x0F becomes
        // 0x07.
        m_style = style & (BUTTON_OK | BUTTON_CANCEL | BUTTON_SEARCH);
        // CANCEL is the starting return code, so closing the shell from the title bar makes open()
        // report cancel and selectDevice return null.
        setReturnCode(IDialogConstants.CANCEL_ID);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        setBlockOnOpen(true);
        // The properties must be stored before create(), because create() runs createContents,
        // which reads them to restore the checkbox.
        m_properties = p_properties;
        // Controls are created
        create();
    }

    public DeviceDialog(Shell parentShell, IProperties p_properties) {
        super(parentShell);
        setReturnCode(IDialogConstants.CANCEL_ID);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        setBlockOnOpen(true);
        m_properties = p_properties;
        // Controls are created
        create();
    }

    /**
     * The button argument is a mask of the BUTTON_ flags. A flag whose button was never created or
     * is already disposed is skipped.
     */
    public void setButtonEnabled(final int button, final boolean enabled) {
        Runnable runnable = new Runnable() {
            public final void run() {
                if ((button & BUTTON_OK) != 0 && m_okButton != null && !m_okButton.isDisposed()) {
                    m_okButton.setEnabled(enabled);
                }
                if ((button & BUTTON_SEARCH) != 0 && m_searchButton != null && !m_searchButton.isDisposed()) {
                    m_searchButton.setEnabled(enabled);
                }
                if ((button & BUTTON_CANCEL) != 0 && m_cancelButton != null && !m_cancelButton.isDisposed()) {
                    m_cancelButton.setEnabled(enabled);
                }
            }
        };
        // On the display thread the change runs inline; from any other thread, syncExec blocks the
        // caller until the UI thread has applied it.
        if (Thread.currentThread() == Display.getDefault().getThread()) {
            runnable.run();
        }
        else {
            Display.getDefault().syncExec(runnable);
        }
    }

    public void addSelectionListener(SelectionListener listener) {
        m_listeners.add(listener);
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread, and an exception
     * in one stops the rest from being called.
     */
    public void fireEvent(int detail) {
        Event e = new Event();
        e.detail = detail;
        e.widget = this.getShell();
        // getSource is overridden so that listeners see the dialog itself rather than its shell,
        // which is the widget stored in the event.
        SelectionEvent se = new SelectionEvent(e) {

            private static final long serialVersionUID = 1L;

            @Override
            public final Object getSource() {
                return DeviceDialog.this;
            }
        };
        for (Iterator it = m_listeners.iterator(); it.hasNext();) {
            SelectionListener l = (SelectionListener) it.next();
            l.widgetSelected(se);
        }
    }

    @Override
    public void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // FillLayout makes the single composite returned by createContents fill the whole shell.
        newShell.setLayout(new FillLayout());
        newShell.setText(m_resourceBundle.getString("dialog.device.title"));
    }

    /**
     * Builds a one-column grid of instruction label, device list (150 px height hint) and a button
     * row. The row holds the custom-names checkbox on the left and the right-aligned push buttons.
     */
    public Control createContents(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout compositeLayout = new GridLayout(1, true);
        compositeLayout.marginWidth = 12;
        compositeLayout.marginHeight = 6;
        composite.setLayout(compositeLayout);

        Label instruction = new Label(composite, SWT.NONE);
        instruction.setText(m_resourceBundle.getString("dialog.device.instruction"));
        instruction.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        deviceContainer = new DeviceLister(composite, SWT.BORDER
                | SWT.SINGLE);
        GridData deviceContainerData = new GridData(GridData.FILL_BOTH);
        deviceContainerData.verticalIndent = 6;
        deviceContainerData.heightHint = 150;
        deviceContainer.setLayoutData(deviceContainerData);

        Composite buttonAreaComposite = new Composite(composite, SWT.FLAT);
        GridData buttonAreaCompositeData = new GridData(
                GridData.FILL_HORIZONTAL);
        buttonAreaCompositeData.verticalIndent = 6;
        buttonAreaComposite.setLayoutData(buttonAreaCompositeData);
        buttonAreaComposite.setLayout(new GridLayout(2, false));

        // The same adapter is attached to the list, the checkbox and every push button, and it
        // tells them apart by the identity of the event source.
        selectionAction = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object object = e.getSource();
                // Toggling the checkbox changes what the list shows and stores the choice, so the
                // next dialog that gets the same properties starts in the same state.
                if (object == m_showCustomNamesButton) {
                    boolean selection = m_showCustomNamesButton
                            .getSelection();
                    deviceContainer.setShowCustomNames(selection);
                    if (m_properties != null) {
                        m_properties.putBoolean("show.custom.names", selection);
                    }
                }
                else if (object == m_cancelButton) {
                    setReturnCode(IDialogConstants.CANCEL_ID);
                    close();
                }
                else if (object == m_okButton) {
                    setReturnCode(IDialogConstants.OK_ID);
                    close();
                }
                else if (object == m_searchButton) {
                    fireEvent(BUTTON_SEARCH);
                }
                else if (object == deviceContainer) {
                    // Only the first selected entry becomes the pick. An empty selection clears
                    // the pick and disables OK without firing any event.
                    List selectedObjects = deviceContainer.getSelection();
                    if (selectedObjects != null && !selectedObjects.isEmpty()) {
                        device = (NavigableItem) selectedObjects.get(0);
                        m_okButton.setEnabled(true);
                        fireEvent(DEVICE_SELECTED);
                    }
                    else {
                        device = null;
                        m_okButton.setEnabled(false);
                    }
                }
            }

            // A default selection on the list accepts the entry at once. Listeners hear
            // DEVICE_SELECTED before close(), while the dialog is still open.
            public void widgetDefaultSelected(SelectionEvent e) {
                Object object = e.getSource();
                if (object == deviceContainer) {
                    List selectedObjects = deviceContainer.getSelection();
                    if (selectedObjects != null && !selectedObjects.isEmpty()) {
                        device = (NavigableItem) selectedObjects.get(0);
                        fireEvent(DEVICE_SELECTED);
                        m_okButton.setEnabled(true);
                        setReturnCode(IDialogConstants.OK_ID);
                        close();
                    }
                }
            }

        };

        deviceContainer.addSelectionListener(selectionAction);

        // columnCount counts the push buttons created below, so the button grid gets one
        // equal-width column per button; OK, Cancel and Search give three columns.
        int columnCount = 0;

        m_showCustomNamesButton = new Button(buttonAreaComposite, SWT.CHECK);
        m_showCustomNamesButton
                .setText(m_resourceBundle.getString("show.custom.names"));
        m_showCustomNamesButton
                .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Without properties, the checkbox starts unchecked and the lister keeps its own default
        // for custom names.
        if (m_properties != null) {
            boolean showCustomNames = m_properties.getBoolean(
                    "show.custom.names", false);
            m_showCustomNamesButton.setSelection(showCustomNames);
            deviceContainer.setShowCustomNames(showCustomNames);
        }
        m_showCustomNamesButton.addSelectionListener(selectionAction);

        Composite buttonComposite = new Composite(buttonAreaComposite,
                SWT.FLAT);
        buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL));

        if ((m_style & BUTTON_OK) != 0) {
            columnCount++;
            m_okButton = new Button(buttonComposite, SWT.PUSH);
            m_okButton.setText(m_resourceBundle.getString("ok"));
            m_okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            m_okButton.addSelectionListener(selectionAction);
            // Making OK the shell's default button lets Enter trigger it.
            this.getShell().setDefaultButton(m_okButton);
        }
        if ((m_style & BUTTON_CANCEL) != 0) {
            columnCount++;
            m_cancelButton = new Button(buttonComposite, SWT.PUSH);
            m_cancelButton.setText(m_resourceBundle.getString("cancel"));
            m_cancelButton
                    .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            m_cancelButton.addSelectionListener(selectionAction);
        }
        if ((m_style & BUTTON_SEARCH) != 0) {
            columnCount++;
            m_searchButton = new Button(buttonComposite, SWT.PUSH);
            m_searchButton.setText(m_resourceBundle.getString("dialog.search") + "...");
            m_searchButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            m_searchButton.addSelectionListener(selectionAction);
        }

        GridLayout buttonLayout = new GridLayout(columnCount, true);
        buttonLayout.marginWidth = 0;
        buttonLayout.marginHeight = 0;
        buttonComposite.setLayout(buttonLayout);
        return composite;
    }

    /**
     * The lister gets a copy of the caller's list, and the optional preselection is wrapped in a
     * one-element list. Any failure is rethrown as a plain Exception that carries only the
     * original message.
     */
    private void fillList(List devices, NavigableItem selected)
            throws Exception {
        try {

            List devicesCopy = new ArrayList(devices);
            deviceContainer.setDevices(devicesCopy);
            if (selected != null) {
                List selectedContainer = new ArrayList();
                selectedContainer.add(selected);
                deviceContainer.setSelection(selectedContainer);
            }

        }
        catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Reports that arrive after the shell is gone are ignored instead of touching disposed
     * widgets.
     */
    public void deviceFound(NavigableItem device) {
        if (getShell() != null && !getShell().isDisposed())
            addDevice(device);
    }

    /**
     * Unlike addDevice, this method uses the widgets directly, so it has to be called on the UI
     * thread.
     */
    public void clear() {
        if (getShell() != null && !getShell().isDisposed()) {
            deviceContainer.clear();
            m_okButton.setEnabled(false);
            getShell().layout();
        }
    }

    public void addDevice(final NavigableItem device) {
        // syncExec keeps the caller blocked until the device is added on the UI thread. An
        // VelsaToException2 only means that this one device is not listed.
        Display.getDefault().syncExec(new Runnable() {
            public final void run() {
                try {
                    deviceContainer.addDevice(device);
                    // The shell is laid out again after each addition so the list shows the new
                    // entry.
                    getShell().layout();
                }
                catch (VelsaToException2 e) {
                    // the device is not shown
                }
            }
        });
    }

    public NavigableItem selectDevice(List devices) throws Exception {
        return selectDevice(devices, null);
    }

    /**
     * With a list, the list is loaded and the given device is preselected. With no list but a
     * device, only that device is added and selected. With no device and a list of exactly one,
     * that entry is selected. The OK state then follows the resulting selection, the shell is
     * sized to fit its contents, and open() blocks until the dialog closes.
     */
    public NavigableItem selectDevice(List devices, NavigableItem selectedDevice) throws Exception {
        if (devices != null) {
            fillList(devices, selectedDevice);
        }
        if (selectedDevice != null) {
            if (devices == null) {
                addDevice(selectedDevice);
                List selectedContainer = new ArrayList();
                selectedContainer.add(selectedDevice);
                deviceContainer.setSelection(selectedContainer);
            }
        }
        else if (selectedDevice == null && devices != null && devices.size() == 1) {
            // For example, devices [A] with no preselection selects A, so OK starts enabled and
            // pressing it returns A.
            deviceContainer.setSelection(devices);
        }
        // The checkbox is shown only when the lister reports custom names, since otherwise it
        // would change nothing.
        m_showCustomNamesButton.setVisible(deviceContainer.hasCustomNames());
        List selectedObjects;
        if ((selectedObjects = deviceContainer.getSelection()) != null && !selectedObjects.isEmpty()) {
            this.device = (NavigableItem) selectedObjects.get(0);
            setButtonEnabled(BUTTON_OK, true);
        }
        else {
            setButtonEnabled(BUTTON_OK, false);
        }

        Shell shell = getShell();
        // Passing -1 for both sizes (SWT.DEFAULT) asks for the preferred size, so the shell fits
        // its contents before getInitialLocation places it.
        Point size = shell.computeSize(-1, -1);
        shell.setSize(size);
        shell.setLocation(getInitialLocation(size));

        // open() blocks because of setBlockOnOpen(true) and returns the code set by the handlers.
        // Only OK hands back the pick; any other code gives null.
        if (open() == OK)
            return device;
        else
            return null;
    }

    public NavigableItem selectDevice(NavigableItem selected) throws Exception {
        return selectDevice(null, selected);
    }
}
