/*
 * An SWT panel that edits the SSDP, TFTP and DHCP settings of the connected ports of the driver
 * that getDriver returns, showing one port at a time through a read-only combo above three tabs.
 * The constructor builds the widgets, lists the connected ports and loads the first one through
 * portSelected. If no port is connected, it disables everything and returns before the dispose
 * listener and the diagnostics part are added. Widget events write changes straight into the
 * current EthernetPort, while per-port maps keep the first prior value and two sets track DHCP
 * entries added or removed. reset replays those records to undo the session, and the DHCP
 * callbacks keep the entry table in step on the display thread.
 */
package velsato.ide;

import java.net.Inet4Address;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/** A panel to configure the Ethernet ports (SSDP, TFTP and DHCP). */
public final class EthernetPanel extends PortPanel implements EthernetPortPage {
	/**
	 * Shared by every instance; it supplies the panel title, tab labels, button texts and the
	 * message shown when no port is connected.
	 */
	private final static ResourceBundle m_resourceBundle =
		ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs");

	private Button m_addDhcpEntryButton;
	private Button m_removeDhcpEntryButton;
	/**
	 * Entries created in this session through add or change; reset removes each one from its
	 * owner. An entry that is removed again in the same session is simply dropped from this set
	 * instead of going into m_removedEntries.
	 */
	private Set m_addedEntries = new HashSet();
	/**
	 * Entries that existed before this session and were removed or replaced; reset adds each one
	 * back to its owner.
	 */
	private Set m_removedEntries = new HashSet();
	private DhcpEntryTable m_dhcpMap;
	/**
	 * The port whose values the widgets show and edit; null only before the first port is loaded
	 * or when no port is connected.
	 */
	private EthernetPort m_currentPort;
	/**
	 * The DHCP rows selected in the table, rebuilt on each table selection event and cleared to
	 * null when the selection is empty or after a removal; change acts only when it holds exactly
	 * one entry.
	 */
	private DhcpEntry[] m_currentEntries;
	private Combo m_portList;
	private CCombo m_currentPortIP;
	private Button m_changeDhcpEntryButton;
	private Spinner m_dhcpPortSpinner;
	/**
	 * This map and the five below hold, per port, the value before the first edit of this session;
	 * a key is added only if it is missing, so later edits never overwrite the original that reset
	 * restores.
	 */
	private HashMap m_oldPortNumbers = new HashMap();
	private HashMap m_oldTFTPTimeouts = new HashMap();
	private HashMap m_oldSSDPTimeouts = new HashMap();
	private HashMap m_oldSSDPTargets = new HashMap();
	private HashMap m_oldPortDHCPEnabled = new HashMap();
	private HashMap m_oldDHCPAddr = new HashMap();
	private Button m_dhcpEnabled;
	private Spinner m_tftpTimout;
	private Spinner m_ssdpTimout;
	private Label m_portIcon;
	private Combo m_ssdpTargets;


	/**
	 * The order matters: the tab folders create the widgets that the port loop and portSelected
	 * then fill, and the minimum height is measured before any port data is loaded.
	 */
	public EthernetPanel(
		PortSelectionDialog dial, Composite parent, int style) {
		super(dial, parent, style);
		setLayout(new FormLayout());

		// The title text is looked up in the resource bundle under the driver's name.
		Composite title = createTitle(this, m_resourceBundle.getString(getDriver().getName()));
		FormData data;

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 3);
		data.right = new FormAttachment(100, 0);
		title.setLayoutData(data);

		Composite portlistPanel = new Composite(this, SWT.NONE);

		GridLayout portlistLayout = new GridLayout(1, false);
		portlistLayout.verticalSpacing = 6;
		portlistPanel.setLayout(portlistLayout);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(title, 3);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);

		portlistPanel.setLayoutData(data);
		
		Composite portcombo = new Composite(portlistPanel, SWT.NONE);
		GridLayout portcomboLayout = new GridLayout(2, false);
		portcomboLayout.horizontalSpacing = 0;
		portcomboLayout.marginHeight = 0;
		portcomboLayout.marginWidth = 0;
		portcomboLayout.marginLeft = 0;
		portcomboLayout.marginBottom = 0;
		portcomboLayout.marginTop = 0;
		portcomboLayout.marginRight = 0;
		
		portcombo.setLayout(portcomboLayout);
		Composite composite_1 = new Composite(portcombo, SWT.BORDER);
		composite_1.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		composite_1.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		FillLayout composite_1_layout = new FillLayout();
		composite_1.setLayout(composite_1_layout);
		composite_1_layout.marginWidth = 3;
		m_portIcon = new Label(composite_1, SWT.NONE);
		m_portIcon.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_portIcon.setImage(getIcon(EthernetPort.ICON));
		// Read-only, so a port can only be picked from the list; its item indices are mapped to
		// ports through setData in the loop below.
		m_portList = new Combo(portcombo, SWT.FLAT | SWT.READ_ONLY);
		GridData portListData = new GridData(GridData.FILL_HORIZONTAL);
		m_portList.setLayoutData(portListData);
		
		portcombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		CTabFolder tabFolder = new CTabFolder(portlistPanel, SWT.BORDER | SWT.TOP | SWT.MULTI);
		final Display display = getDisplay();
		tabFolder.setSelectionBackground(new Color[]{	display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
														display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT)},
														new int[]{100}, true);
		tabFolder.setSelectionForeground(display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
		final GridData tabLayoutData = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(tabLayoutData);
		tabFolder.setSimple(true);
		// The SSDP tab is created first and selected, so it is the tab shown when the panel opens.
		CTabItem ssdpTabItem = createSSDPFolder(tabFolder);
		tabFolder.setSelection(ssdpTabItem);
		CTabItem tftpTabItem = createTFTPFolder(tabFolder);
		CTabItem dhcpTabItem = createDHCPFolder(tabFolder);
		final Control ssdpControl = ssdpTabItem.getControl();
		final Control tftpControl = tftpTabItem.getControl();
		final Control dhcpControl = dhcpTabItem.getControl();
		
		// Each tab's preferred size is measured, and the largest width and height are kept so the
		// folder can hold any of the three tabs without clipping.
		Point ssdpSize = ssdpControl.computeSize(-1, -1);
		Point tftpSize = tftpControl.computeSize(-1, -1);
		Point dhcpSize = dhcpControl.computeSize(-1, -1);
		Point size = new Point(Math.max(ssdpSize.x, Math.max(tftpSize.x, dhcpSize.x)),
							   Math.max(ssdpSize.y, Math.max(tftpSize.y, dhcpSize.y)));
		// The shift binds after the sum, so margin plus border is doubled for top and bottom; for
		// example 150 + 22 + ((0 + 1) << 1) + 4 gives a minimum height of 178.
		tabLayoutData.minimumHeight = size.y + tabFolder.getTabHeight() +
				(tabFolder.marginHeight + tabFolder.getBorderWidth() << 1) + 4;
		
		// query for available network-ports.
		int i = 0;
		// Only connected ports are listed, and i counts just those, so combo index i always
		// matches the port stored under key i even when disconnected ports sit between them.
		List ports = getDriver().getChildren();
		for (Iterator iter = ports.iterator(); iter.hasNext();) {
			EthernetPort port = (EthernetPort) iter.next();
			if (port.isConnected()) {
				port.addDhcpListener(this);
				if (i == 0)
					m_currentPort = port;
				// Two mappings on the combo: the index string leads to the port for selection
				// events, and the port name leads back to the index string for portSelected; the
				// second connected port, for example, is stored under "1".
				m_portList.setData(String.valueOf(i), port);
				m_portList.setData(port.getName(), String.valueOf(i));
				m_portList.add(port.getDescription());
				i++;
			}
		}
		// With no connected port, the combo shows a single message item and the panel and folder
		// are disabled; the early return skips the dispose listener and the diagnostics part.
		if (i == 0) {
			// no network-port found.
			tabFolder.setSelectionBackground(new Color[]{	display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND),
															display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT)},
															new int[]{100}, true);
			tabFolder.setSelectionForeground(display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
			m_portList.add(m_resourceBundle.getString("message.no.ports.available"));
			m_portList.select(0);
			setEnabled(false);
			deactivate(tabFolder);
			return;
		}
		// activate panel with first EthernetPort found.
		portSelected(m_currentPort);
		
		// Unregisters this panel from every child port of the driver when it is disposed,
		// including ports that were skipped as unconnected and never registered.
		addDisposeListener(new DisposeListener() {

			public final void widgetDisposed(DisposeEvent e) {
				for (Iterator iter = ports.iterator(); iter.hasNext();) {
					EthernetPort port = (EthernetPort) iter.next();
					port.removeDhcpListener(EthernetPanel.this);
				}
			}
		});
		
		// Added last, below the tab folder, inside the same port list panel.
		createDiagnosticsPart(portlistPanel);
	}

	/** Disables the given composite and all of its children recursively. */
	private void deactivate(Composite control) {
		// Recursion reaches nested composites, so every widget in the folder ends up disabled, not
		// only its top level.
		control.setEnabled(false);
		Control[] children = control.getChildren();
		for (int i = 0;	i < children.length; i++) {
			if (children[i] instanceof Composite) {
				deactivate((Composite) children[i]);
			} else {
				children[i].setEnabled(false);
			}
		}
	}
	
	/** creates a tab item for tftp configuration. */
	private CTabItem createTFTPFolder(CTabFolder tabFolder) {
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		Composite folder = new Composite(tabFolder, SWT.NONE);
		item.setControl(folder);
		item.setText("TFTP");

		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 3;
		layout.marginHeight = 3;
		layout.marginTop = 6;
		layout.marginBottom = 6;
		folder.setLayout(layout);
		
		Label label = new Label(folder, SWT.NONE);
		label.setText(m_resourceBundle.getString("dialog.comm.tftp.timeout"));
		m_tftpTimout = new Spinner(folder, SWT.BORDER);
		// The spinner works in whole seconds from 5 to 120; saveTFTPTimeout stores the value on
		// the port in milliseconds.
		m_tftpTimout.setMinimum(5);
		m_tftpTimout.setMaximum(120);

		// listener
		SelectionAdapter listener = new SelectionAdapter() {
			// A default selection, such as a double click on a table row, opens the change dialog
			// for that row.
			public final void widgetDefaultSelected(SelectionEvent e) {
				Object src = e.getSource();
				if (src == m_dhcpMap)
					changeEntry();
			}

			// This dispatch is the same in all three listeners built by the tab methods; each
			// source widget gets only one of them, and this one is registered just on the TFTP
			// timeout spinner.
			public final void widgetSelected(SelectionEvent e) {
				Object src = e.getSource();
				if (src == m_addDhcpEntryButton)
					addEntry();
				else if (src == m_removeDhcpEntryButton)
					removeSelectedEntries();
				else if (src == m_changeDhcpEntryButton)
					changeEntry();
				else if (src == m_dhcpMap) {
					// With nothing selected, both remove and change are disabled; otherwise the
					// selected rows are copied into m_currentEntries, remove is enabled, and
					// change is enabled only for a single row.
					int count = m_dhcpMap.getSelectionCount();
					if (count <= 0) {
						m_currentEntries = null;
						m_removeDhcpEntryButton.setEnabled(false);
						m_changeDhcpEntryButton.setEnabled(false);
						return;
					}
					int selection[] = m_dhcpMap.getSelectedIndices();
					m_currentEntries = new DhcpEntry[selection.length];
					for (int i = 0;i < selection.length;i++) {
						DhcpEntry entry = m_dhcpMap.getEntry(selection[i]);
						m_currentEntries[i] = entry;
					}
					m_removeDhcpEntryButton.setEnabled(true);
					m_changeDhcpEntryButton.setEnabled(count == 1);
				} else if (src == m_portList) {
					// The combo index is turned into its port through the index key set in the
					// constructor; the widgets are reloaded without a message, and the parent
					// dialog is then told of the new selection.
					int index = m_portList.getSelectionIndex();
					if (index < 0)
						return;
					EthernetPort port = (EthernetPort) m_portList.getData(String.valueOf(index));
					if (port == null)
						return;
					portSelectedInternal(port);
					m_parentDialog.selectPort(port);
				} else if (src == m_dhcpPortSpinner) {
					// Before the first change on this port, its current port number is saved for
					// reset; the new value is written to the port at once.
					int newPort = m_dhcpPortSpinner.getSelection();
					if (!m_oldPortNumbers.containsKey(m_currentPort))
						m_oldPortNumbers.put(m_currentPort, new Integer(m_currentPort.port));
					m_currentPort.setPort(newPort);
				} else if (src == m_currentPortIP) {
					// The shown host string is turned back into its Inet4Address through the data
					// stored by portSelectedInternal, and the port's active address is saved
					// before the first change.
					int selection = m_currentPortIP.getSelectionIndex();
					String text = m_currentPortIP.getItem(selection);
					Inet4Address addr = (Inet4Address) m_currentPortIP.getData(text);
					if (!m_oldDHCPAddr.containsKey(m_currentPort))
						m_oldDHCPAddr.put(m_currentPort, m_currentPort.getActiveAddress());
					m_currentPort.setDhcpAddress(addr);
				} else if (src == m_dhcpEnabled) {
					// Turning DHCP on locks the port spinner, and turning it off unlocks it; the
					// address combo stays usable only while the port has more than one address.
					boolean selection = m_dhcpEnabled.getSelection();
					if (!m_oldPortDHCPEnabled.containsKey(m_currentPort))
						m_oldPortDHCPEnabled.put(m_currentPort, new Boolean(m_currentPort.isDhcpEnabled()));
					m_currentPort.setDhcpEnabled(selection);
					m_dhcpPortSpinner.setEnabled(!selection);
					m_currentPortIP.setEnabled(m_currentPortIP.getItemCount() > 1);
				} else if (src == m_tftpTimout) {
					saveTFTPTimeout();
				} else if (src == m_ssdpTimout) {
					saveSSDPTimeout();
				} else if (src == m_ssdpTargets) {
					saveSSDPTarget();
				}
			}
					
		};
		// Only the spinner gets this listener, and it routes to saveTFTPTimeout.
		m_tftpTimout.addSelectionListener(listener);

		label = new Label(folder, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setText(m_resourceBundle.getString("seconds"));
		// Two empty labels fill the rest of the three-column row so the restore button starts on a
		// new row.
		new Label(folder, SWT.NONE);
		new Label(folder, SWT.NONE);

		Button button = new Button(folder, SWT.PUSH);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_END | GridData.GRAB_VERTICAL));
		button.setText(m_resourceBundle.getString("restore.default"));
		// A programmatic setSelection on an SWT Spinner raises no selection event, so the default
		// of 10 seconds is saved explicitly, which becomes 10000 ms on the port.
		button.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				if (m_currentPort != null) {
					m_tftpTimout.setSelection(10);
					saveTFTPTimeout();
				}
			}
		});
		
		return item;
	}

	/** creates a SSDP Tab item. */
	private CTabItem createSSDPFolder(CTabFolder tabFolder) {
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		Composite folder = new Composite(tabFolder, SWT.NONE);
		item.setControl(folder);
		item.setText("SSDP");

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 3;
		layout.marginHeight = 3;
		layout.marginTop = 6;
		layout.marginBottom = 6;
		folder.setLayout(layout);
		
		Label label = new Label(folder, SWT.NONE);
		label.setText(m_resourceBundle.getString("dialog.comm.ssdp.timeout"));

		// listener
		SelectionAdapter listener = new SelectionAdapter() {
			public final void widgetDefaultSelected(SelectionEvent e) {
				Object src = e.getSource();
				if (src == m_dhcpMap)
					changeEntry();
			}

			public final void widgetSelected(SelectionEvent e) {
				Object src = e.getSource();
				if (src == m_addDhcpEntryButton)
					addEntry();
				else if (src == m_removeDhcpEntryButton)
					removeSelectedEntries();
				else if (src == m_changeDhcpEntryButton)
					changeEntry();
				else if (src == m_dhcpMap) {
					int count = m_dhcpMap.getSelectionCount();
					if (count <= 0) {
						m_currentEntries = null;
						m_removeDhcpEntryButton.setEnabled(false);
						m_changeDhcpEntryButton.setEnabled(false);
						return;
					}
					int selection[] = m_dhcpMap.getSelectedIndices();
					m_currentEntries = new DhcpEntry[selection.length];
					for (int i = 0;i < selection.length;i++) {
						DhcpEntry entry = m_dhcpMap.getEntry(selection[i]);
						m_currentEntries[i] = entry;
					}
					m_removeDhcpEntryButton.setEnabled(true);
					m_changeDhcpEntryButton.setEnabled(count == 1);
				} else if (src == m_portList) {
					int index = m_portList.getSelectionIndex();
					if (index < 0)
						return;
					EthernetPort port = (EthernetPort) m_portList.getData(String.valueOf(index));
					if (port == null)
						return;
					portSelectedInternal(port);
					m_parentDialog.selectPort(port);
				} else if (src == m_dhcpPortSpinner) {
					int newPort = m_dhcpPortSpinner.getSelection();
					if (!m_oldPortNumbers.containsKey(m_currentPort))
						m_oldPortNumbers.put(m_currentPort, new Integer(m_currentPort.port));
					m_currentPort.setPort(newPort);
				} else if (src == m_currentPortIP) {
					int selection = m_currentPortIP.getSelectionIndex();
					String text = m_currentPortIP.getItem(selection);
					Inet4Address addr = (Inet4Address) m_currentPortIP.getData(text);
					if (!m_oldDHCPAddr.containsKey(m_currentPort))
						m_oldDHCPAddr.put(m_currentPort, m_currentPort.getActiveAddress());
					m_currentPort.setDhcpAddress(addr);
				} else if (src == m_dhcpEnabled) {
					boolean selection = m_dhcpEnabled.getSelection();
					if (!m_oldPortDHCPEnabled.containsKey(m_currentPort))
						m_oldPortDHCPEnabled.put(m_currentPort, new Boolean(m_currentPort.isDhcpEnabled()));
					m_currentPort.setDhcpEnabled(selection);
					m_dhcpPortSpinner.setEnabled(!selection);
					m_currentPortIP.setEnabled(m_currentPortIP.getItemCount() > 1);
				} else if (src == m_tftpTimout) {
					saveTFTPTimeout();
				} else if (src == m_ssdpTimout) {
					saveSSDPTimeout();
				} else if (src == m_ssdpTargets) {
					saveSSDPTarget();
				}
			}
		};
		// The spinner and its unit label share one grid cell so that they stay next to each other
		// in the two-column layout.
		Composite ssdp = new Composite(folder, SWT.NONE);
		GridLayout ssdpLayout = new GridLayout(2, false);
		ssdpLayout.marginWidth = 0;
		ssdpLayout.marginHeight = 0;
		ssdpLayout.marginTop = 0;
		ssdpLayout.marginBottom = 0;
		ssdp.setLayout(ssdpLayout);
		m_ssdpTimout = new Spinner(ssdp, SWT.BORDER);
		// The SSDP timeout ranges from 1 to 120 seconds and is stored on the port in milliseconds
		// through saveSSDPTimeout.
		m_ssdpTimout.setMinimum(1);
		m_ssdpTimout.setMaximum(120);
		m_ssdpTimout.addSelectionListener(listener);
		label = new Label(ssdp, SWT.NONE);
		label.setText(m_resourceBundle.getString("seconds"));
		label = new Label(folder, SWT.NONE);
		label.setText(m_resourceBundle.getString("dialog.comm.ssdp.target"));
		// An editable drop-down: the user can choose one of the known discovery targets or type
		// any other target text.
		m_ssdpTargets = new Combo(folder, SWT.DROP_DOWN);
		m_ssdpTargets.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_ssdpTargets.setItems(SsdpDiscovery.getTargets());
		m_ssdpTargets.addModifyListener(new ModifyListener() {

			// Each text change, whether typed or picked, is written to the current port; before
			// the first change the port's target is kept for reset. Nothing happens while there is
			// no current port.
			public final void modifyText(ModifyEvent e) {
				if (m_currentPort == null) 
					return;
				String newValue = m_ssdpTargets.getText();
				if (!m_oldSSDPTargets.containsKey(m_currentPort))
					m_oldSSDPTargets.put(m_currentPort, m_currentPort.getSsdpTarget());
				m_currentPort.setSsdpTarget(newValue);
			}
		});
		// A pick from the list also goes to saveSSDPTarget through the shared listener, on top of
		// the modify listener.
		m_ssdpTargets.addSelectionListener(listener);
		new Label(folder, SWT.NONE);

		Button button = new Button(folder, SWT.PUSH);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_END | GridData.GRAB_VERTICAL));
		button.setText(m_resourceBundle.getString("restore.default"));
		button.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				if (m_currentPort != null) {
					// Only the timeout is saved explicitly here; the target text is reset to the
					// default shown, and the timeout of 2 seconds is stored as 2000 ms.
					m_ssdpTimout.setSelection(2);
					m_ssdpTargets.setText("upnp:rootdevice");
					saveSSDPTimeout();
				}
			}
		});
		
		return item;
	}

	/** creates the DHCP Tab item. */
	private CTabItem createDHCPFolder(CTabFolder tabFolder) {
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		Composite folder = new Composite(tabFolder, SWT.NONE);
		item.setText("DHCP");
		item.setControl(folder);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 3;
		layout.marginHeight = 3;
		folder.setLayout(layout);
		
		Composite top = new Composite(folder, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		top.setLayoutData(data);
		top.setLayout(new GridLayout(2, false));
		// The checkbox spans both columns; the address and port rows below it pair a label with a
		// field.
		m_dhcpEnabled = new Button(top, SWT.CHECK);
		m_dhcpEnabled.setText(m_resourceBundle.getString("enable.dhcp"));
		GridData data_1 = new GridData();
		data_1.horizontalSpan = 2;
		m_dhcpEnabled.setLayoutData(data_1);
		Label label = new Label(top, SWT.NONE);
		label.setText(m_resourceBundle.getString("own.ip.address") + ":");
		m_currentPortIP = new CCombo(top, SWT.BORDER);
		m_currentPortIP.setEditable(false);
		m_currentPortIP.setLayoutData(new GridData(768));
		Label label_1 = new Label(top, SWT.NONE);
		label_1.setText(m_resourceBundle.getString("port", 3) + ":");
		m_dhcpPortSpinner = new Spinner(top, SWT.BORDER);
		// Covers the full range of TCP/UDP port numbers, 0 to 65535.
		m_dhcpPortSpinner.setMinimum(0);
		m_dhcpPortSpinner.setMaximum(65535);
		// The table takes the dialog's properties and gets at least 100 pixels of height inside
		// the folder.
		m_dhcpMap = new DhcpEntryTable(folder, m_parentDialog.properties, SWT.BORDER);
		data = new GridData(GridData.FILL_BOTH);
		data.minimumHeight = 100;
		m_dhcpMap.setLayoutData(data);
		Composite bottom = new Composite(folder, SWT.NONE);
		GridLayout layout_ = new GridLayout(1, true);
		layout_.marginWidth = 3;
		layout_.marginHeight = 3;
		bottom.setLayout(layout_);
		bottom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite buttonPanel = new Composite(bottom, SWT.NONE);
		GridLayout buttonPanelLayout = new GridLayout(3, true);
		buttonPanelLayout.marginWidth = 0;
		buttonPanelLayout.marginHeight = 0;
		buttonPanel.setLayout(buttonPanelLayout);
		m_addDhcpEntryButton = new Button(buttonPanel, SWT.PUSH);
		m_addDhcpEntryButton.setText(m_resourceBundle.getString("add"));
		m_addDhcpEntryButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		m_removeDhcpEntryButton = new Button(buttonPanel, SWT.PUSH);
		m_removeDhcpEntryButton.setText(m_resourceBundle.getString("remove"));
		m_removeDhcpEntryButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// Remove and change stay disabled until the table has a selection, as handled in the
		// listener.
		m_removeDhcpEntryButton.setEnabled(false);
		m_changeDhcpEntryButton = new Button(buttonPanel, SWT.PUSH);
		m_changeDhcpEntryButton.setText(m_resourceBundle.getString("change"));
		m_changeDhcpEntryButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		m_changeDhcpEntryButton.setEnabled(false);
		buttonPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		// listener
		SelectionAdapter listener = new SelectionAdapter() {
			public final void widgetDefaultSelected(SelectionEvent e) {
				Object src = e.getSource();
				if (src == m_dhcpMap)
					changeEntry();
			}

			public final void widgetSelected(SelectionEvent e) {
				Object src = e.getSource();
				if (src == m_addDhcpEntryButton)
					addEntry();
				else if (src == m_removeDhcpEntryButton)
					removeSelectedEntries();
				else if (src == m_changeDhcpEntryButton)
					changeEntry();
				else if (src == m_dhcpMap) {
					int count = m_dhcpMap.getSelectionCount();
					if (count <= 0) {
						m_currentEntries = null;
						m_removeDhcpEntryButton.setEnabled(false);
						m_changeDhcpEntryButton.setEnabled(false);
						return;
					}
					int selection[] = m_dhcpMap.getSelectedIndices();
					m_currentEntries = new DhcpEntry[selection.length];
					for (int i = 0;i < selection.length;i++) {
						DhcpEntry entry = m_dhcpMap.getEntry(selection[i]);
						m_currentEntries[i] = entry;
					}
					m_removeDhcpEntryButton.setEnabled(true);
					m_changeDhcpEntryButton.setEnabled(count == 1);
				} else if (src == m_portList) {
					int index = m_portList.getSelectionIndex();
					if (index < 0)
						return;
					EthernetPort port = (EthernetPort) m_portList.getData(String.valueOf(index));
					if (port == null)
						return;
					portSelectedInternal(port);
					m_parentDialog.selectPort(port);
				} else if (src == m_dhcpPortSpinner) {
					int newPort = m_dhcpPortSpinner.getSelection();
					if (!m_oldPortNumbers.containsKey(m_currentPort))
						m_oldPortNumbers.put(m_currentPort, new Integer(m_currentPort.port));
					m_currentPort.setPort(newPort);
				} else if (src == m_currentPortIP) {
					int selection = m_currentPortIP.getSelectionIndex();
					String text = m_currentPortIP.getItem(selection);
					Inet4Address addr = (Inet4Address) m_currentPortIP.getData(text);
					if (!m_oldDHCPAddr.containsKey(m_currentPort))
						m_oldDHCPAddr.put(m_currentPort, m_currentPort.getActiveAddress());
					m_currentPort.setDhcpAddress(addr);
				} else if (src == m_dhcpEnabled) {
					boolean selection = m_dhcpEnabled.getSelection();
					if (!m_oldPortDHCPEnabled.containsKey(m_currentPort))
						m_oldPortDHCPEnabled.put(m_currentPort, new Boolean(m_currentPort.isDhcpEnabled()));
					m_currentPort.setDhcpEnabled(selection);
					m_dhcpPortSpinner.setEnabled(!selection);
					m_currentPortIP.setEnabled(m_currentPortIP.getItemCount() > 1);
				} else if (src == m_tftpTimout) {
					saveTFTPTimeout();
				} else if (src == m_ssdpTimout) {
					saveSSDPTimeout();
				} else if (src == m_ssdpTargets) {
					saveSSDPTarget();
				}
			}
					
		};
		// This listener serves the entry buttons, the table, the port combo, the DHCP port
		// spinner, the DHCP checkbox and the address combo, so all of them share the same
		// dispatch.
		m_addDhcpEntryButton.addSelectionListener(listener);
		m_removeDhcpEntryButton.addSelectionListener(listener);
		m_changeDhcpEntryButton.addSelectionListener(listener);
		m_dhcpMap.addSelectionListener(listener);
		m_portList.addSelectionListener(listener);
		m_dhcpPortSpinner.addSelectionListener(listener);
		m_dhcpEnabled.addSelectionListener(listener);
		m_currentPortIP.addSelectionListener(listener);
		
		return item;
	}

	@Override
	public final DeviceDriver getDriver() {
		// The driver is looked up by name in the registry on each call.
		return DriverRegistry.getDriver("EthernetDriver");
	}

	@Override
	public final void doInit(boolean deviceFound) {
	}

	@Override
	public final void reset() {
		// Undo runs in a fixed order: entries added this session are removed from their owners,
		// then entries that were removed are added back, and then each saved setting is written
		// back to its port. The maps and sets are not cleared here.
		for (Iterator iter = m_addedEntries.iterator(); iter.hasNext();) {
			DhcpEntry entry = (DhcpEntry) iter.next();
			entry.owner.removeDhcpEntry(entry);
		}
		for (Iterator iter = m_removedEntries.iterator(); iter.hasNext();) {
			DhcpEntry entry = (DhcpEntry) iter.next();
			entry.owner.addDhcpEntry(entry);
		}
		// Each map holds the value from before the first edit, so a port edited several times,
		// such as 68 to 67 to 80, goes back to 68.
		for (Iterator iter = m_oldPortNumbers.keySet().iterator(); iter.hasNext();) {
			EthernetPort port = (EthernetPort) iter.next();
			port.setPort(((Integer) m_oldPortNumbers.get(port)).intValue());
		}
		for (Iterator iter = m_oldDHCPAddr.keySet().iterator(); iter.hasNext();) {
			EthernetPort port = (EthernetPort) iter.next();
			port.setDhcpAddress((Inet4Address) m_oldDHCPAddr.get(port));
		}
		for (Iterator iter = m_oldTFTPTimeouts.keySet().iterator(); iter.hasNext();) {
			EthernetPort port = (EthernetPort) iter.next();
			port.setTftpTimeout(((Integer) m_oldTFTPTimeouts.get(port)).intValue());
		}
		for (Iterator iter = m_oldSSDPTimeouts.keySet().iterator(); iter.hasNext();) {
			EthernetPort port = (EthernetPort) iter.next();
			port.setSsdpTimeout(((Integer) m_oldSSDPTimeouts.get(port)).intValue());
		}
		for (Iterator iter = m_oldSSDPTargets.keySet().iterator(); iter.hasNext();) {
			EthernetPort port = (EthernetPort) iter.next();
			port.setSsdpTarget((String) m_oldSSDPTargets.get(port));
		}
		for (Iterator iter = m_oldPortDHCPEnabled.keySet().iterator(); iter.hasNext();) {
			EthernetPort port = (EthernetPort) iter.next();
			port.setDhcpEnabled(((Boolean) m_oldPortDHCPEnabled.get(port)).booleanValue());
		}
		
	}

	@Override
	public final void apply() {
	}

	/** selects one port. Internal used method;
	 * no message will be generated. */
	private void portSelectedInternal(TargetDevice port) {
		// A port that is not a EthernetPort clears the current port and leaves the widgets as they
		// were.
		if (port instanceof EthernetPort) {
			// Any TargetDevice that is not an EthernetPort clears m_currentPort, and the block
			// below is then skipped.
			m_currentPort = (EthernetPort) port;
		} else
			m_currentPort = null;
		
		// The table, the address list and all settings are reloaded from the port; the combo and
		// the spinners are set programmatically and no selection events follow.
		if (m_currentPort != null) {
			List usedEntries = m_currentPort.getDhcpEntries();
			m_dhcpMap.setEntryList(usedEntries);
			// The host string serves both as the combo item and as the key to the address object,
			// which lets the address branch of the listener turn a selection back into an
			// Inet4Address.
			List ips = m_currentPort.addresses;
			m_currentPortIP.removeAll();
			// The index stays 0 when none of the addresses equals the active address, so the first
			// address is shown.
			int idx = 0; // index of active address
			int i = 0;
			for (Iterator iter = ips.iterator(); iter.hasNext();) {
				Inet4Address addr = (Inet4Address) iter.next();
				String host = addr.getHostAddress();
				m_currentPortIP.add(host);
				m_currentPortIP.setData(host, addr);
				if (addr.equals(m_currentPort.getActiveAddress()))
					idx = i;
				i++;
			}
			m_currentPortIP.select(idx);
			m_currentPortIP.setEnabled(ips.size() > 1);
			m_dhcpPortSpinner.setSelection(m_currentPort.port);
			// The port holds milliseconds and the spinners hold seconds, so the values are divided
			// with truncation; 2500 ms, for example, is shown as 2.
			m_tftpTimout.setSelection(m_currentPort.getTftpTimeout() / 1000);
			m_ssdpTimout.setSelection(m_currentPort.getSsdpTimeout() / 1000);
			m_ssdpTargets.setText(m_currentPort.getSsdpTarget());
			m_dhcpEnabled.setSelection(m_currentPort.isDhcpEnabled());
			// The port number can be edited only while DHCP is off, matching the checkbox branch
			// in the listener.
			m_dhcpPortSpinner.setEnabled(!m_dhcpEnabled.getSelection());
		}
	}

	@Override
	public final void portSelected(TargetDevice port) {
		// Other device types are ignored, so the widgets keep showing the previous port.
		if (!(port instanceof EthernetPort))
			return;
		portSelectedInternal(port);
		// The port name leads to the index string stored in the constructor; a port that was not
		// listed, such as an unconnected one, leaves the combo selection as it is.
		String tmp = (String) m_portList.getData(port.getName());
		if (tmp != null)
			m_portList.select(Integer.parseInt(tmp));
	}

	private void addEntry() {
		AssignIpAddressDialog dlg;
		// Only a dialog result of 0 goes on to build an entry; any other result leaves the table
		// and ports unchanged.
		int res = (dlg = new AssignIpAddressDialog(this.getShell(), m_currentPort)).open();
		if (res != 0) {
			return;
		}
		DhcpEntry newEntry = dlg.buildConfig();
		DhcpEntry existing;
		// An entry for the same MAC is replaced: the old one is taken out of the table and its
		// owner, and, unless added in this session, recorded so reset can put it back.
		if ((existing = m_dhcpMap.getEntry(newEntry.mac)) != null) {
			// An entry for the same MAC is taken out of the table and its owner before the new one
			// is added, so the table never shows two rows for one MAC.
			m_dhcpMap.removeEntry(existing);
			if (m_addedEntries.contains(existing))
				m_addedEntries.remove(existing);
			else
				m_removedEntries.add(existing);
			newEntry.owner.removeDhcpEntry(existing);
		}
		// The new entry is recorded for reset, added to the owner chosen in the dialog, and then
		// shown in the table.
		m_addedEntries.add(newEntry);
		newEntry.owner.addDhcpEntry(newEntry);
		m_dhcpMap.addEntry(newEntry);
	}

	private void changeEntry() {
		// Change needs a current port and exactly one selected entry; the table's default
		// selection can reach this method with several rows selected, in which case nothing
		// happens.
		if (m_currentPort == null || m_currentEntries == null || m_currentEntries.length != 1)
			return;
		// The buttons are disabled before the dialog opens, and they become enabled again only
		// after a new table selection.
		m_removeDhcpEntryButton.setEnabled(false);
		m_changeDhcpEntryButton.setEnabled(false);
		AssignIpAddressDialog dlg;
		(dlg = new AssignIpAddressDialog(this.getShell(), m_currentPort)).existingConfig = m_currentEntries[0];
		// Only a dialog result of 0 replaces the entry; any other result leaves it in place.
		if (dlg.open() == 0) {
			// The old entry is taken off its owner and, unless added in this session, recorded for
			// reset; the new one is added to its owner and the table row is refreshed with it.
			if (m_addedEntries.contains(m_currentEntries[0]))
				m_addedEntries.remove(m_currentEntries[0]);
			else
				m_removedEntries.add(m_currentEntries[0]);
			// The old entry is taken off its own owner, while the new entry goes to the owner that
			// buildConfig gives it, which can be a different port.
			m_currentEntries[0].owner.removeDhcpEntry(m_currentEntries[0]);
			DhcpEntry newEntry = dlg.buildConfig();
			m_addedEntries.add(newEntry);
			m_currentEntries[0] = newEntry;
			m_currentEntries[0].owner.addDhcpEntry(m_currentEntries[0]);
			m_dhcpMap.updateEntry(newEntry);
		}
	}

	private void removeSelectedEntries() {
		// All selected rows are removed in one pass, each being noted for reset, taken from the
		// table and taken off its owner.
		if (m_currentPort == null || m_currentEntries == null || m_currentEntries.length <= 0)
			return;
		m_removeDhcpEntryButton.setEnabled(false);
		m_changeDhcpEntryButton.setEnabled(false);
		for (int i = 0;i < m_currentEntries.length;i++) {
			if (m_addedEntries.contains(m_currentEntries[i]))
				m_addedEntries.remove(m_currentEntries[i]);
			else
				m_removedEntries.add(m_currentEntries[i]);
			m_dhcpMap.removeEntry(m_currentEntries[i]);
			m_currentEntries[i].owner.removeDhcpEntry(m_currentEntries[i]);
		}
		// The selection is cleared because the rows it pointed to no longer exist.
		m_currentEntries = null;
	}
	
	/**
	 * The combo's current text is written to the current port, and the port's previous target is
	 * saved before the first change for reset.
	 */
	private void saveSSDPTarget() {
		String newValue = m_ssdpTargets.getText();
		if (!m_oldSSDPTargets.containsKey(m_currentPort))
			m_oldSSDPTargets.put(m_currentPort, m_currentPort.getSsdpTarget());
		m_currentPort.setSsdpTarget(newValue);
	}

	private void saveSSDPTimeout() {
		// The seconds in the spinner become milliseconds on the port, so 2 becomes 2000; the old
		// value is saved before the first change.
		int timeout = m_ssdpTimout.getSelection() * 1000;
		if (!m_oldSSDPTimeouts.containsKey(m_currentPort))
			m_oldSSDPTimeouts.put(m_currentPort, new Integer(m_currentPort.getSsdpTimeout()));
		m_currentPort.setSsdpTimeout(timeout);
	}
	
	private void saveTFTPTimeout() {
		// Same conversion as the SSDP timeout; 10 seconds is stored as 10000 ms.
		int timeout = m_tftpTimout.getSelection() * 1000;
		if (!m_oldTFTPTimeouts.containsKey(m_currentPort))
			m_oldTFTPTimeouts.put(m_currentPort, new Integer(m_currentPort.getTftpTimeout()));
		m_currentPort.setTftpTimeout(timeout);
	}

	// DHCP Listener methods
	public final void onDHCPRequest(EthernetPort owner) {
		// ignore
	}

	/**
	 * Only events for the port being shown change the table, and asyncExec runs the change on the
	 * display thread whichever thread makes the report.
	 */
	public final void dhcpEntryAdded(EthernetPort owner, final DhcpEntry entry) {
		if (owner == m_currentPort) {
			getDisplay().asyncExec(new Runnable() {
				public final void run() {
					m_dhcpMap.addEntry(entry);
				}
			});
		}
	}

	/**
	 * Refreshes the entry's row for the shown port on the display thread, in the same way as
	 * dhcpEntryAdded.
	 */
	public final void dhcpEntryStateChanged(EthernetPort owner, final DhcpEntry entry) {
		if (owner == m_currentPort) {
			getDisplay().asyncExec(new Runnable() {
				public final void run() {
					m_dhcpMap.updateEntry(entry);
				}
			});
		}
	}
	
}
