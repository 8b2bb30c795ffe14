package velsato.ide;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import velsato.editor.VelsaToException2;
import velsato.framework.widgets.dialogs.DeviceDialog;
import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;

/**
 * The comm settings page for the file device driver.
 * 
 * @see FileDriver
 */
public final class FilePortPanel extends PortPanel {

    /**
     * The resource bundle for comm dialogs.
     */
    private static final ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.ide.comm.dialogs");

    /**
     * The plus button.
     */
    private Button m_addButton;

    /**
     * The minus button.
     */
    private Button m_removeButton;

    /**
     * The current port.
     */
    private FilePort m_currentPort;

    /**
     * A set containing all added file ports.
     */
    private Set m_addedPorts = new HashSet();

    /**
     * A set containing all removed file ports.
     */
    private Set m_removedPorts = new HashSet();

    /**
     * The port list.
     */
    private PortListPanel m_portList;

    /**
     * Creates a new <code>FilePortPanel</code>.
     * 
     * @param parentDialog the parent dialog
     * @param parent The parent.
     * @param style The style.
     */
    public FilePortPanel(PortSelectionDialog parentDialog, Composite parent,
            int style) {
        // FormLayout is used so the main area can be attached below the title and stretched to the
        // panel's edges.
        super(parentDialog, parent, style);
        setLayout(new FormLayout());

        // The title.
        Composite title = createTitle(this, m_resourceBundle.getString(getDriver()
                .getName()));

        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 3);
        data.right = new FormAttachment(100, 0);
        title.setLayoutData(data);

        // The main area.
        Composite main = new Composite(this, SWT.NONE);
        main.setLayout(new GridLayout(1, false));

        data = new FormData();
        data.left = new FormAttachment(0, 0);
        // The main area starts 3 pixels below the title and fills the rest of the panel.
        data.top = new FormAttachment(title, 3);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        main.setLayoutData(data);

        // The port settings group.
        Group groupPorts = new Group(main, SWT.SHADOW_IN);
        groupPorts.setText(m_resourceBundle.getString("dialog.comm.file.port.settings"));
        groupPorts.setLayoutData(new GridData(GridData.FILL_BOTH));

        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 3;
        layout.marginHeight = 3;
        groupPorts.setLayout(layout);

        // The port list.
        m_portList = new PortListPanel(groupPorts, SWT.BORDER
                | SWT.SINGLE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.verticalSpan = 3;
        m_portList.setLayoutData(gridData);

        // The button holding composite.
        Composite composite = new Composite(groupPorts, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginWidth = 3;
        gridLayout.marginHeight = 3;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The button row.
        Composite buttonRow = new Composite(composite, SWT.NONE);
        layout = new GridLayout(2, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttonRow.setLayout(layout);

        // The plus button.
        m_addButton = new Button(buttonRow, SWT.PUSH);
        m_addButton.setText(m_resourceBundle.getString("add"));
        m_addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        // The minus button.
        m_removeButton = new Button(buttonRow, SWT.PUSH);
        m_removeButton.setText(m_resourceBundle.getString("remove"));
        m_removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        // Remove stays disabled until a file port is selected; portSelectedInternal turns it on
        // and off.
        m_removeButton.setEnabled(false);

        // The layout data for the button row.
        buttonRow.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        // The selection listener.
        SelectionAdapter selectionListener = new SelectionAdapter() {

            /**
             * {@inheritDoc}
             * 
             * @see SelectionAdapter#widgetSelected(SelectionEvent)
             */
            public final void widgetSelected(SelectionEvent event) {
                // One listener serves both buttons and the port list, so it dispatches on the
                // event source.
                Object evtSrc = event.getSource();

                if (evtSrc == m_addButton) {
                    addPort();
                }
                else if (evtSrc == m_removeButton) {
                    removePort();
                }
                else if (evtSrc == m_portList) {
                    int sel = m_portList.getSelectionIndex();

                    // Set the selected port.
                    if (sel >= 0) {
                        FilePort dev = m_portList.getItem(sel);
                        portSelectedInternal(dev);
                        // The panel state is updated first, then the parent dialog is told about
                        // the new selection.
                        m_parentDialog.selectPort(dev);
                    }
                }
            }
        };

        // Register the selection listener at the buttons.
        m_addButton.addSelectionListener(selectionListener);
        m_removeButton.addSelectionListener(selectionListener);

        // Initialize the port list.
        List list = getDriver().getChildren();
        m_portList.setPortList(list);
        m_portList.addSelectionListener(selectionListener);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PortPanel#getDriver()
     */
    @Override
    public final DeviceDriver getDriver() {
        // The driver is looked up by name on each call; the constructor uses it for the title key
        // and the initial port list.
        return DriverRegistry.getDriver("FileDriver");
    }

    /**
     * Initializes the page.
     * 
     * @param forced Set this flag to force a reinitialization.
     * @see velsato.ide.PortPanel#doInit(boolean)
     */
    @Override
    public final void doInit(boolean forced) {
    }

    /**
     * Resets the page.
     * 
     * @see PortPanel#reset()
     */
    @Override
    public final void reset() {
        // Remove the added ports.
        for (Iterator iter = m_addedPorts.iterator(); iter.hasNext();) {
            // Undoes this panel's edits: entries added here are removed from the driver.
            FileDriver.removeEntry((TargetDevice) iter.next());
        }

        // Restore the removed ports.
        for (Iterator iter = m_removedPorts.iterator(); iter.hasNext();) {
            FilePort dev = (FilePort) iter.next();
            // Removed ports are recreated from their stored folder and profile.
            FileDriver.createEntry(dev.folder, dev.profile);
        }
    }

    /**
     * Sets the new values.
     * 
     * @see PortPanel#apply()
     */
    @Override
    public final void apply() {
    }

    /**
     * Selects the port.
     * 
     * @param dev the device to select
     */
    private void portSelectedInternal(TargetDevice dev) {
        // Update the internal fields.
        if (dev instanceof FilePort) {
            // Null or a port of another type clears the current port, which also disables the
            // remove button.
            m_currentPort = (FilePort) dev;
        }
        else {
            m_currentPort = null;
        }

        // Update the port list.
        if (m_currentPort != null) {
            int sel = m_portList.getSelectionIndex();
            FilePort dest = null;

            if (sel >= 0) {
                dest = m_portList.getItem(sel);
            }

            // The list selection is changed only when it differs, so a selection made in the list
            // is not set a second time.
            if ((dest == null) || (!dest.equals(m_currentPort))) {
                m_portList.setSelection(new Object[] { m_currentPort });
            }
        }

        // Update the button states.
        m_removeButton.setEnabled(m_currentPort != null);
    }

    /**
     * Handles new port selections.
     * 
     * @param dev the device to select
     * @see velsato.ide.PortPanel#portSelected(velsato.ide.TargetDevice)
     */
    @Override
    public final void portSelected(TargetDevice dev) {
        // Ports of other drivers leave this panel's current selection unchanged.
        if (!(dev instanceof FilePort)) {
            return;
        }

        portSelectedInternal(dev);
    }

    /**
     * Adds a new port.
     */
    private void addPort() {

        // Bring up the device dialog.
        DeviceDialog devDialog = new DeviceDialog(getShell(),
                m_parentDialog.properties);

        // Get the available profiles.
        List profileList = null;

        // If the profiles cannot be listed, the error is shown and nothing is added.
        try {
            profileList = ProfileFactory.listProfiles();
        }
        catch (VelsaToException2 e) {
            MessageDialog errDlg = new MessageDialog(getShell(), SWT.ICON_ERROR | SWT.OK);
            errDlg.setText(m_resourceBundle.getString("headline.error"));
            errDlg.setMessage(String.valueOf(e.getMessage()));
            errDlg.open();
            return;
        }

        Profile profile = null;

        // Any failure in the device dialog is treated like a cancel.
        try {
            profile = (Profile) devDialog.selectDevice(profileList);
        }
        catch (Exception e) {
        }

        // Without a profile, no directory is asked for and nothing is added.
        if (profile == null) {
            return;
        }

        // Bring up a directory dialog if a profile has been selected.
        File fp = null;
        DirectoryDialog dirDialog;

        // Repeats until a directory is chosen without conflict, the user accepts the overwrite, or
        // the user cancels.
        while (true) {
            dirDialog = new DirectoryDialog(getShell());
            dirDialog.setMessage(m_resourceBundle
                    .getString("dialog.comm.file.port.select.directory"));
            // The dialog opens at the last directory used, or "/" if none is stored.
            dirDialog.setFilterPath(m_parentDialog.properties.get(
                    "file.system.port.path", "/"));
            String fileName = dirDialog.open();

            // Null means the directory dialog was cancelled, and nothing is added.
            if (fileName == null) {
                return;
            }

            // Check whether such a port would overwrite another one.
            fp = new File(fileName);
            TargetDevice devConflict = FileDriver.findEntry(fp);

            if (devConflict != null) {
                MessageDialog mDlg = new MessageDialog(getShell(),
                        SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.RETRY);
                mDlg.setButtonText(SWT.RETRY, m_resourceBundle
                        .getString("dialog.comm.change.dir"));
                mDlg.setText(m_resourceBundle.getString("headline.warning"));
                mDlg.setMessage(m_resourceBundle.getString(
                        "dialog.comm.file.port.exists").replace("<device>",
                        ((FilePort) devConflict).profile.toString()));

                // NO cancels the whole add, RETRY asks for another directory, and any other answer
                // replaces the existing port.
                int ret = mDlg.open();

                if (ret == SWT.NO) {
                    return;
                }
                else if (ret == SWT.RETRY) {
                    continue;
                }
                else {

                    // Store the conflicting file port.
                    if (m_addedPorts.contains(devConflict)) {
                        m_addedPorts.remove(devConflict);
                    }
                    else {
                        m_removedPorts.add(devConflict);
                    }
                    break;
                }
            }

            // No conflict, so the chosen directory is used.
            break;
        }

        // Store the current directory.
        m_parentDialog.properties
                .put("file.system.port.path", dirDialog.getFilterPath());

        // And create the port.
        TargetDevice targetDevice = FileDriver.createEntry(fp, profile);

        // Store the created port
        m_addedPorts.add(targetDevice);

        // handle port if it exists already
        int index = m_portList.indexOf((FilePort) targetDevice);

        // An equal entry already in the list is removed first, so the port is listed only once.
        if (index >= 0) {
            m_portList.removePort((FilePort) targetDevice);
        }

        // Update the port list and select the created port.
        m_portList.addPort((FilePort) targetDevice);
        m_parentDialog.startSearch(false);
        // The new port becomes the current port here and in the parent dialog, which enables
        // remove.
        portSelectedInternal(targetDevice);
        m_parentDialog.selectPort(targetDevice);
    }

    /**
     * Removes a port.
     */
    private void removePort() {
        if (m_currentPort != null) {
            // A port added in this session only leaves the added set, so reset does not recreate
            // it; any other port is recorded so reset restores it.
            if (m_addedPorts.contains(m_currentPort)) {
                m_addedPorts.remove(m_currentPort);
            }
            else {
                m_removedPorts.add(m_currentPort);
            }

            // The entry goes from the driver and the list, then the selection is cleared, which
            // disables remove.
            FileDriver.removeEntry(m_currentPort);
            m_parentDialog.startSearch(false);
            m_portList.removePort(m_currentPort);
            portSelectedInternal(null);
        }
    }
}
