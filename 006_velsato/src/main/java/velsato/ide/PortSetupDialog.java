/*
 * Shows a modal SWT window for a terminal connection's settings on three tabs: the port (serial or
 * network) picked from a tree grouped by driver, the view (emulation, split mode, charset, line
 * breaks) and the colors. The constructor reads starting values from an IProperties store into
 * fields and then builds the widgets, which preselect from those fields. Widget listeners write
 * back to the fields and set portChanged or viewChanged. Each port's editable values live in its
 * own settings object in settingsByPort, and commitPort copies the visible widgets into it when
 * the port changes or OK is pressed. OK then writes the fields to the properties and invokes the
 * selected port's settings callback.
 */
package velsato.ide;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import velsato.framework.widgets.datatype.editors.ColorEditor;
import velsato.util.datatype.DataTypeEvent;
import velsato.util.datatype.IDataTypeListener;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.types.ColorData;
import velsato.util.datatype.types.ColorDataType;
import velsato.util.datatype.values.SingleValue;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public final class PortSetupDialog extends Window {
	/**
	 * Label lookup shared by every dialog; outputModes below reads it during class initialisation,
	 * so this bundle must be set up first.
	 */
	public static ResourceBundle strings = ResourceBundleFactory
	    .getResourceBundle("velsato.editors.terminal");

	/**
	 * Supplies the two fallback icons, portImage and commImage.
	 */
	public static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.editors.terminal");

	/**
	 * Position 0 is the hex label and position 1 the ascii label. The hex label is also reused as
	 * item 0 of the terminal and input combos, where it means no emulation.
	 */
	private static final String[] outputModes = new String[] {
	    strings.getString("hex"), strings.getString("ascii") };

	/**
	 * Parallel to lineBreakValues: the label at position i stands for the value at the same
	 * position.
	 */
	private static final String[] lineBreakLabels = { "LF", "CR", "CR/LF" };
	/**
	 * Values are two-character escape sequences (a backslash then a letter) as stored in the
	 * properties, not control characters; the constructor's default "\\r\\n" matches entry 2.
	 */
	private static final String[] lineBreakValues = { "\\n", "\\r", "\\r\\n" };

	private TabFolder tabFolder;

	private Button okButton;

	private Button cancelButton;

	private Combo baudRateCombo;

	private Combo dataBitsCombo;

	private Combo parityCombo;

	private Combo stopBitsCombo;

	private Combo flowControlCombo;

	private IProperties properties;

	private Combo hostCombo;

	private Combo ipAddressCombo;

	private Spinner portSpinner;

	private Button telnetButton;
	private Button sshButton;
    
	/**
	 * Bit field shared by the view tab listeners: 0x1/0x4 input mode, 0x2/0x8 output mode,
	 * 0x10/0x20 combined terminal mode, 0x40 local echo, 0x80 split mode. Each listener clears its
	 * own group before setting new bits.
	 */
	public int consoleMode;

	/**
	 * Set by populateTree when the configured port name matches an enabled entry, and by applyPort
	 * on tree clicks; null until one of these happens.
	 */
	public TargetDevice selectedPort;

	public String foreground, foregroundSelection;
	
	public String background, backgroundSelection;

	public String emulation;

	/**
	 * The value -1 stands for the "none" charset entry.
	 */
	public int codepage;

	public String lineBreakIn, lineBreakOut;

	private Combo inputLineBreakCombo;

	private Combo outputLineBreakCombo;

	private Combo charsetCombo;

	private Combo inputCombo;

	private Combo terminalCombo;

	/**
	 * Ports whose settings update reported a change. A port can be added more than once, but only
	 * membership is ever checked.
	 */
	private List changedPorts = new ArrayList();

	/**
	 * Supplied by the caller: keys are TargetDevice ports, values are Boolean enabled flags, which
	 * populateTree casts directly.
	 */
	private HashMap portSettings;

	/**
	 * Port to settings object built by PortSettingsFactory; values are used as Callback,
	 * SerialPortSettings or ConnectionSettings depending on the caller.
	 */
	private HashMap settingsByPort = new HashMap();

	/**
	 * Image stream name to Image, so drivers and ports that share a stream name share one Image;
	 * every entry is disposed with the shell.
	 */
	private HashMap imageCache = new HashMap();

	/**
	 * Fallback icon for port nodes that have no image of their own; freed by the shell's dispose
	 * listener.
	 */
	private final Image portImage = imageLoader.getImage("port.gif", 16, 16);

	/**
	 * Fallback icon for driver nodes; freed by the shell's dispose listener.
	 */
	private final Image commImage = imageLoader.getImage("comm.gif", 16, 16);

	/**
	 * Last port item that was accepted. It is restored when a click lands on a driver node that
	 * has no enabled port.
	 */
	private TreeItem selectedTreeItem;

	/**
	 * viewChanged is set only by the color editors; portChanged is set by the view tab's
	 * emulation, echo, split, charset and line break controls.
	 */
	public boolean viewChanged, portChanged;

	private Combo outputCombo;

	private CLabel driverLabel;

	/**
	 * Every field that the tab builders read to preselect widgets (mode, emulation, codepage, line
	 * breaks, portSettings) is assigned before create(), because create() builds the widgets at
	 * once.
	 */
	public PortSetupDialog(Shell shell, IProperties properties, HashMap portSettings) {
	    super(shell);
	    this.properties = properties;

		// Default 32 (0x20): 32 & 0x30 is not 0x10, 32 & 0xA is not 2, and 32 & 5 is not 1, so the
		// emulation, ascii output and emulation input entries start selected.
		consoleMode = this.properties.getInt("console.mode", 32);
	    emulation = this.properties.get("emulation", null);
	    codepage = this.properties.getInt("codepage", -1);
	    lineBreakIn = this.properties.get("linebreakin", "\\r\\n");
	    lineBreakOut = this.properties.get("linebreakout", "\\r\\n");

	    this.portSettings = portSettings;
	    // Blocking open keeps open() from returning until OK or Cancel closes the window.
	    this.setBlockOnOpen(true);
	    this.setShellStyle(SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		// JFace create() builds the shell and calls createContents, so the shell exists only from
		// here on.
		create();

		getShell().setText(strings.getString("port.setup"));
		// Frees the two fallback icons and every cached driver or port image. Cached entries are
		// checked for null and for earlier disposal before dispose is called.
		getShell().addDisposeListener(new DisposeListener() {

			public final void widgetDisposed(DisposeEvent e) {
				portImage.dispose();
				commImage.dispose();

				for (Iterator i = imageCache.values().iterator(); i
				    .hasNext();) {
					Image image;

					if ((image = (Image) i.next()) != null
					    && !image.isDisposed()) {
						image.dispose();
					}
				}
			}

		});
	}

	/**
	 * Linear search for the first position holding i; returns 0, not -1, when nothing matches. For
	 * example, values {1, 2} and i = 3 give 0, so a stored value that is not in the list selects
	 * the first combo item.
	 */
	private static int indexOf(int[] values, int i) {
		for (int j = 0; j < values.length; j++) {
			if (values[j] == i) {
				return j;
			}
		}

		return 0;
	}

	/**
	 * Builds the tabs in a fixed order, giving index 0 to port, 1 to view and 2 to colors; OK
	 * stores that index under console.settings.view. A FormLayout stretches the tab folder above a
	 * right-aligned row of buttons.
	 */
	public final Control createContents(Composite parent) {
		FormLayout layout;

		(layout = new FormLayout()).marginWidth = 6;
		layout.marginHeight = 6;
		parent.setLayout(layout);

		// tabfolder
		this.tabFolder = new TabFolder(parent, SWT.MULTI | SWT.TOP);

		createPortTab(this.tabFolder);
		createViewTab(this.tabFolder);
		createColorsTab(this.tabFolder);

		// buttons
		Composite buttons = new Composite(parent, SWT.FLAT);

		this.okButton = new Button(buttons, SWT.PUSH);
		this.cancelButton = new Button(buttons, SWT.PUSH);

		FormData formData;
		(formData = new FormData()).top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		// Ends the tab folder 12 pixels above the button row.
		formData.bottom = new FormAttachment(buttons, -12);
		this.tabFolder.setLayoutData(formData);

		GridLayout buttonsLayout;
		(buttonsLayout = new GridLayout(2, true)).marginWidth = 0;
		buttonsLayout.marginHeight = 0;
		buttons.setLayout(buttonsLayout);

		(formData = new FormData()).right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		buttons.setLayoutData(formData);

		// One listener serves both buttons and tells them apart by event source.
		SelectionAdapter l = new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				Object source;

				if ((source = e.getSource()) == okButton) {
					// The order on OK matters. The visible port's widget values are committed into
					// its settings object before saveSettings invokes that object, so the callback
					// sees the latest edits.
					properties.putInt("console.settings.view", PortSetupDialog.this.tabFolder.getSelectionIndex());
					if (PortSetupDialog.this.selectedPort != null) {
						PortSetupDialog.this.commitPort();
					}

					PortSetupDialog.this.setReturnCode(Window.OK);
					PortSetupDialog.this.saveSettings();
					PortSetupDialog.this.close();
				} else if (source == cancelButton) {
					PortSetupDialog.this.setReturnCode(Window.CANCEL);
					PortSetupDialog.this.close();
				}
			}

		};

		this.okButton.setText(strings.getString("ok"));
		this.okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.okButton.addSelectionListener(l);
		this.cancelButton.setText(strings.getString("cancel"));
		this.cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.cancelButton.addSelectionListener(l);

		// The dialog always opens on the port tab.
		this.tabFolder.setSelection(0);
		return parent;
	}

	/**
	 * A sash holds the port tree on the left and, on the right, a bold driver label over a
	 * StackLayout with one settings panel per driver kind. Only the selected port's panel is
	 * raised.
	 */
	private void createPortTab(TabFolder tabFolder) {
		// port & settings
		TabItem portTab;
		(portTab = new TabItem(tabFolder, SWT.NULL)).setText(strings
		    .getString("dialog.port.setup"));

		SashForm portAndSettings = new SashForm(tabFolder, SWT.SMOOTH
		    | SWT.HORIZONTAL);
		portTab.setControl(portAndSettings);

		Composite portSelectionPanel;
		(portSelectionPanel = new Composite(portAndSettings, SWT.NULL))
		    .setLayout(new FillLayout());

		Composite settingsPanel = new Composite(portAndSettings, SWT.NULL);
		settingsPanel.setLayout(new GridLayout(1, false));

		this.driverLabel = new CLabel(settingsPanel, SWT.BORDER);
		this.driverLabel.setBackground(Display.getDefault().getSystemColor(
		    SWT.COLOR_LIST_BACKGROUND));
		this.driverLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		FontData fontData = Display.getDefault().getSystemFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);

		// The dialog creates this font, so it is disposed together with the label that uses it.
		final Font font = new Font(Display.getDefault(), fontData);
		this.driverLabel.setFont(font);

		this.driverLabel.addDisposeListener(new DisposeListener() {

			public final void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}

		});

		Composite settings = new Composite(settingsPanel, SWT.NONE);
		final StackLayout stackLayout = new StackLayout();
		settings.setLayout(stackLayout);
		settings.setLayoutData(new GridData(GridData.FILL_BOTH
		    | GridData.GRAB_HORIZONTAL));

		// panels
		HashMap map = new HashMap();
		// These keys are matched against a driver's getDescription() later on. A driver whose
		// description matches neither key leaves the stack with no top control, so no panel shows.
		map.put("RS232Driver", createSerialPanel(settings));
		map.put("EthernetDriver", createNetworkPanel(settings));

		// populateTree fills settingsByPort and may set selectedPort; updateDetails needs both.
		// With no selected port, the lookup finds nothing and no widget is filled.
		populateTree(portSelectionPanel, map, settings);

		updateDetails();

		// When no configured port was found, no panel is raised and the driver label stays empty
		// until the user picks a port.
		if (this.selectedPort != null) {
			stackLayout.topControl = (Composite)map.get(this.selectedPort
			    .getStatus().getDescription());
			this.driverLabel.setText(this.selectedPort
			    .getDescription());
			settings.layout();
		}
	}

	/**
	 * Groups the supported ports in portSettings by driver and builds a settings object for each
	 * one. It then adds one tree node per registered driver that has ports, with its ports as
	 * children sorted by description. The tree selection listener switches the shown port.
	 */
	private void populateTree(Composite parent, final HashMap panels,
	    final Composite settings) {
		final String configuredPort = this.properties.get("port", null);
		final Tree pTree = new Tree(parent, SWT.BORDER);

		HashMap driverMap = new HashMap();

		Set s;

		for (Iterator i = (s = this.portSettings.keySet()).iterator(); i
		    .hasNext();) {
			TargetDevice port;

			if (PortConnection.isSupportedPort(port = (TargetDevice)i
			    .next())) {
				// getStatus() returns the port's driver, which serves as the grouping key in
				// driverMap.
				DeviceDriver status = port.getStatus();

				List l;
				if ((l = (List)driverMap.get(status)) == null) {
					l = new ArrayList();
					driverMap.put(status, l);
				}

				l.add(port);

				try {
					// The settings are built from the properties subtree named after the port.
					// When creation throws, the port gets no entry, so updateDetails fills no
					// widgets for it and commits skip it.
					this.settingsByPort.put(port, PortSettingsFactory.create(port, this.properties.getProperties(port
				        .getName())));
				} catch (SettingsException e) {
				}
			}
		}

		// Tree order follows the registry order. Ports whose driver is not in the registry are
		// grouped but never shown.
		DeviceDriver[] drivers = DriverRegistry.getDrivers();

		for (int i = 0; i < drivers.length; i++) {
			DeviceDriver driver;
			if (driverMap.containsKey(driver = drivers[i])) {
				List l;
				if ((l = (List)driverMap.get(driver)) != null
				    && l.size() > 0) {
					// sort
					Collections.sort(l, new Comparator() {

						public final int compare(Object a, Object b) {
							return compareDevices(
							    (TargetDevice) a,
							    (TargetDevice) b);
						}

						private int compareDevices(
						    TargetDevice a,
						    TargetDevice b) {
							return a
							    .getDescription()
							    .compareTo(
							        b
							            .getDescription());
						}

					});

					TreeItem item;
					(item = new TreeItem(pTree, SWT.NONE))
					    .setText(strings.getString(driver.getName()));

					// Driver icon: reuse the cached image for this stream name, otherwise build
					// and cache it; with no stream or no image, use commImage.
					ImageStream stream = driver.getImageStream();
					Image image = null;
					if (stream != null) {
						if ((image = (Image) this.imageCache.get(stream
						    .getName())) == null) {
							image = ImageFactory
							    .getImage(stream, 16, 16);

							if (image != null) {
								this.imageCache.put(stream.getName(),
								    image);
							}
						}
					}

					if (image == null) {
						image = this.commImage;
					}

					item.setImage(image);
					// Driver nodes carry only the "driver" key and no plain data, which is how the
					// selection listener tells them apart from ports.
					item.setData("driver", driver);

					for (Iterator j = l.iterator(); j.hasNext();) {
						TreeItem childItem;
						TargetDevice port;

						childItem = new TreeItem(item, SWT.NONE);
						item.setExpanded(true);
						childItem.setText((port = (TargetDevice)j
						    .next()).getDescription());
						// Port nodes hold the TargetDevice as plain data and share the driver key
						// with their parent, so applyPort can find the panel.
						childItem.setData(port);
						childItem.setData("driver", driver);
						childItem.setBackground(Display.getDefault()
						    .getSystemColor(
						        SWT.COLOR_LIST_BACKGROUND));

						// The condition builds an image only on a cache miss. A cache hit stops
						// the chain with the image already set, and a failed build leaves null so
						// portImage is used.
						image = null;
						if ((stream = port.getImageStream()) != null
						    && (image = (Image) this.imageCache.get(stream
						        .getName())) == null
						    && (image = ImageFactory.getImage(
						        stream, 16, 16)) != null) {
							this.imageCache.put(stream.getName(),
							    image);
						}

						if (image == null) {
							image = this.portImage;
						}

						childItem.setImage(image);

						// A port flagged false in portSettings is greyed out and marked disabled,
						// and it can never become selectedPort, even if its name is the configured
						// port.
						if (!((Boolean)this.portSettings.get(port)).booleanValue()) {
							childItem.setData("enabled",
							    new Boolean(false));
							childItem.setForeground(Display
							    .getDefault()
							    .getSystemColor(
							        SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
						} else {
							// Preselects the port whose name equals the stored "port" property and
							// records it as the accepted item.
							if (port.getName().equals(
							    configuredPort)) {
								this.selectedPort = port;
								pTree
								    .setSelection(new TreeItem[] { this.selectedTreeItem = childItem });
							}

							childItem
							    .setData("enabled", new Boolean(true));
						}
					}
				}
			}
		}

		pTree.layout();
		pTree.showSelection();

		pTree.addSelectionListener(new SelectionAdapter() {

			// Clicking an enabled port applies it. Clicking a disabled port or a driver node moves
			// the selection to the first enabled port under that driver. If there is none, the
			// previous accepted item is reselected, or the tree is cleared.
			public final void widgetSelected(SelectionEvent e) {
				TreeItem item;
				if ((item = (TreeItem)e.item) != null) {
					TreeItem[] items;

					if (item.getData() instanceof TargetDevice) {
						boolean enabled;

						if ((enabled = ((Boolean)item
						    .getData("enabled")).booleanValue())) {
							applyPort(item);
							return;
						}

						// For a disabled port, the search continues among its siblings under the
						// parent driver node.
						item = item.getParentItem();
					}

					items = item.getItems();

					for (int i = 0; i < items.length; i++) {
						if (items[i].getData() instanceof TargetDevice
						    && ((Boolean)items[i]
						        .getData("enabled"))
						        .booleanValue()) {
							pTree
							    .setSelection(new TreeItem[] { items[i] });
							applyPort(items[i]);
							return;
						}
					}

					if (selectedTreeItem != null) {
						pTree.setSelection(new TreeItem[] { selectedTreeItem });
					} else {
						pTree.deselectAll();
					}
				}
			}

			// Commits the old port's widget values before selectedPort changes. Committing
			// afterwards would write the old widgets into the new port's settings. The new port's
			// values are then loaded and its driver's panel is raised.
			private void applyPort(TreeItem item) {
				TargetDevice target;
				Composite topControl;
				StackLayout layout;

				commitPort();
				target = (TargetDevice)item.getData();
				PortSetupDialog.this.selectedPort = target;
				DeviceDriver driver = (DeviceDriver)item
				    .getData("driver");

				updateDetails();

				// The lookup uses the driver description, so it must equal a key put into the
				// panels map in createPortTab.
				topControl = (Composite)panels.get(driver.getDescription());
								
				layout = (StackLayout)settings.getLayout();
				layout.topControl = topControl;

				driverLabel.setText(selectedPort.getDescription());				
				settings.layout();
				selectedTreeItem = item;
			}

		});
	}

	/**
	 * Chooses the widget set from the runtime type of the port's settings object. A network
	 * settings object expects the port itself to be an EthernetPort.
	 */
	private void updateDetails() {
		TargetDevice port = this.selectedPort;
		Callback callback;

		if ((callback = (Callback)this.settingsByPort.get(port)) instanceof SerialPortSettings) {
			showSerialSettings((SerialPortSettings)callback);
		} else if (callback instanceof ConnectionSettings) {
			showNetworkSettings((EthernetPort)port,
			    (ConnectionSettings)callback);
		}
	}

	/**
	 * Fills the network panel from one port's settings. Host history comes from "last.hosts",
	 * local interfaces from the port's address list, and protocol 1 selects SSH while any other
	 * value selects Telnet.
	 */
	private void showNetworkSettings(EthernetPort port,
	    ConnectionSettings settings) {
		List hosts;

		// Without a stored history, the host combo keeps whatever items it already had.
		if ((hosts = this.properties.getList("last.hosts", null)) != null) {
			String[] array = new String[hosts.size()];
			hosts.toArray(array);
			this.hostCombo.setItems(array);
		}

		int i;
		String address;
		// The panel is shared by all network ports, so the previous port's addresses are cleared
		// first.
		this.ipAddressCombo.removeAll();

		List addresses;
		for (Iterator j = (addresses = port.addresses).iterator(); j
		    .hasNext();) {
			Inet4Address ip;
			this.ipAddressCombo.add((ip = (Inet4Address)j.next())
			    .getHostAddress());
		}

		// Selects the stored interface address when the port still offers it, otherwise the first
		// address.
		if ((address = settings.interfaceAddress) != null
		    && (i = this.ipAddressCombo.indexOf(address)) >= 0) {
			this.ipAddressCombo.select(i);
		} else {
			this.ipAddressCombo.select(0);
		}

		// The address choice is locked when the port has one address or none.
		this.ipAddressCombo.setEnabled(addresses.size() > 1);

		this.hostCombo.setText(settings.address);

		this.portSpinner.setSelection(settings.port);

		// protocol 1 is SSH, otherwise Telnet
		this.sshButton.setSelection(settings.protocol == 1);
		this.telnetButton.setSelection(settings.protocol != 1);
	}

	/**
	 * Two-column grid: the interface combo spans both columns, then a row with the host and port
	 * labels, a row with the host combo and port spinner, and a protocol group with Telnet and SSH
	 * radio buttons.
	 */
	private Composite createNetworkPanel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NULL);

		GridLayout layout;
		(layout = new GridLayout(2, false)).marginWidth = 6;
		layout.marginHeight = 12;
		panel.setLayout(layout);

		// own ip address
		Label label;
		GridData gridData;

		label = new Label(panel, SWT.NONE);
		(gridData = new GridData()).horizontalSpan = 2;
		label.setLayoutData(gridData);
		label.setText(strings.getString("own.ip.address"));

		this.ipAddressCombo = new Combo(panel, SWT.BORDER | SWT.DROP_DOWN);

		GridData ipLayout;
		(ipLayout = new GridData(GridData.FILL_HORIZONTAL)).minimumWidth = 150;
		ipLayout.horizontalSpan = 2;
		this.ipAddressCombo.setLayoutData(ipLayout);

		// host address
		label = new Label(panel, SWT.NONE);
		label.setText(strings.getString("address.or.host"));

		// port
		label = new Label(panel, SWT.NONE);
		label.setText(strings.getString("port", 3));

		this.hostCombo = new Combo(panel, SWT.BORDER | SWT.DROP_DOWN);

		GridData hostLayout;
		(hostLayout = new GridData(GridData.FILL_HORIZONTAL)).minimumWidth = 150;
		this.hostCombo.setLayoutData(hostLayout);

		this.portSpinner = new Spinner(panel, SWT.BORDER);
		this.portSpinner.setMinimum(0);
		// The spinner covers the full TCP port range, 0 to 65535.
		this.portSpinner.setMaximum(65535);

		// protocol
		Group group = new Group(panel, SWT.NONE);
		GridData telnetLayout;
		(telnetLayout = new GridData(GridData.FILL_HORIZONTAL)).horizontalSpan = 2;
		group.setLayoutData(telnetLayout);
		group.setText(strings.getString("protocol"));
		group.setLayout(new GridLayout(1, false));

		Composite protocols = new Composite(group, SWT.NONE);
		RowLayout rowLayout;
		(rowLayout = new RowLayout()).spacing = 24;
		protocols.setLayout(rowLayout);
		this.telnetButton = new Button(protocols, SWT.RADIO);
		this.telnetButton.setText("Telnet");

		this.sshButton = new Button(protocols, SWT.RADIO);
		this.sshButton.setText("SSH");
		// Users cannot pick SSH here, but showNetworkSettings can still display it as selected
		// when a stored protocol is 1.
		this.sshButton.setEnabled(false);

		// Picking a protocol resets the port field to that protocol's default: 1 for SSH, 0 for
		// Telnet.
		this.sshButton.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				PortSetupDialog.this.portSpinner
				    .setSelection(ConnectionSettings
				        .defaultPort(1));
			}

		});

		this.telnetButton.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				PortSetupDialog.this.portSpinner
				    .setSelection(ConnectionSettings
				        .defaultPort(0));
			}

		});

		return panel;
	}

	/**
	 * Baud rate is matched by its text in the combo, falling back to the first item. The other
	 * fields are matched by value position through indexOf. This relies on each value array being
	 * parallel to the name array used to fill its combo.
	 */
	private void showSerialSettings(SerialPortSettings settings) {
		int i;
		if ((i = this.baudRateCombo.indexOf(String
		    .valueOf(settings.baudRate))) >= 0) {
			this.baudRateCombo.select(i);
		} else {
			this.baudRateCombo.select(0);
		}

		this.dataBitsCombo.select(i = indexOf(
		    SerialPortSettings.DATA_BITS, settings.dataBits));
		this.stopBitsCombo.select(i = indexOf(
		    SerialPortSettings.STOP_BITS, settings.stopBits));
		this.parityCombo.select(i = indexOf(
		    SerialPortSettings.PARITY_VALUES, settings.parity));
		this.flowControlCombo.select(i = indexOf(
		    SerialPortSettings.FLOW_CONTROL_VALUES, settings.flowControl));
	}

	/**
	 * Read-only combos ensure that a selection index always points into the matching
	 * SerialPortSettings value array, which saveSerialPort depends on.
	 */
	private Composite createSerialPanel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NULL);

		GridLayout layout;
		(layout = new GridLayout(2, false)).marginWidth = 6;
		layout.marginHeight = 12;
		panel.setLayout(layout);

		// baud rate
		Label label;
		(label = new Label(panel, SWT.NONE))
		    .setText(strings.getString("baudrate"));
		this.baudRateCombo = new Combo(panel, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);
		this.baudRateCombo.setItems(SerialPortSettings.BAUD_RATES);

		// data bits
		(label = new Label(panel, SWT.NONE))
		    .setText(strings.getString("databits"));
		this.dataBitsCombo = new Combo(panel, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);
		this.dataBitsCombo.setItems(SerialPortSettings.DATA_BIT_NAMES);

		// parity
		(label = new Label(panel, SWT.NONE))
		    .setText(strings.getString("parity"));
		this.parityCombo = new Combo(panel, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);
		this.parityCombo.setItems(SerialPortSettings.PARITY_NAMES);

		// stop bits
		(label = new Label(panel, SWT.NONE))
		    .setText(strings.getString("stopbits"));
		this.stopBitsCombo = new Combo(panel, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);
		this.stopBitsCombo.setItems(SerialPortSettings.STOP_BIT_NAMES);

		// flow control
		(label = new Label(panel, SWT.NONE))
		    .setText(strings.getString("flowcontrol"));
		this.flowControlCombo = new Combo(panel, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);
		this.flowControlCombo
		    .setItems(SerialPortSettings.FLOW_CONTROL_NAMES);

		return panel;
	}

	/**
	 * Builds the non-split view: one combo whose item 0 is the hex label (no emulation) followed
	 * by the registered terminal names, plus a local echo checkbox. Both controls edit
	 * consoleMode.
	 */
	private Composite createEmulationPanel(Composite parent) {
		Composite group = new Composite(parent, SWT.NULL);

		GridLayout layout;
		(layout = new GridLayout(1, true)).marginWidth = 6;
		layout.marginHeight = 0;
		group.setLayout(layout);

		this.terminalCombo = new Combo(group, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);
		this.terminalCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
		    | GridData.GRAB_VERTICAL));
		this.terminalCombo.add(outputModes[0]);

		for (int i = 0; i < TerminalTypeRegistry.NAMES.length; i++) {
			this.terminalCombo.add(TerminalTypeRegistry.NAMES[i]);
		}

		// Terminal bits 0x30 equal to 0x10 mean hex mode; any other combination means emulation.
		if ((this.consoleMode & 0x30) == 16) {
			this.terminalCombo.select(0);
		} else {
			int i;

			if (this.emulation != null) {
				// The test uses > 0, so item 0, the hex label, is never taken as an emulation
				// name. An unknown or missing emulation falls back to the first terminal name at
				// index 1.
				if ((i = this.terminalCombo.indexOf(this.emulation)) > 0) {
					this.terminalCombo.select(i);
				} else {
					this.terminalCombo.select(1);
				}
			} else {
				this.terminalCombo.select(1);
			}
		}

		this.terminalCombo.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				int selectedIndex = terminalCombo.getSelectionIndex();
				// Both combos hold the same items, so indexes line up. A programmatic select does
				// not fire the input combo's listener, so this handler sets the bits itself.
				PortSetupDialog.this.inputCombo.select(selectedIndex);

				// Index 0 with mode 32: 32 & ~0x30 = 0, then | 17 gives 17. Any other index with
				// mode 17: 17 & ~0x30 = 1, then | 36 gives 37.
				switch (selectedIndex) {
				case 0:
					PortSetupDialog.this.consoleMode &= ~0x30;
					PortSetupDialog.this.consoleMode |= 17;

					emulation = null;
					break;

				default:
					PortSetupDialog.this.consoleMode &= ~0x30;
					PortSetupDialog.this.consoleMode |= 36;

					emulation = terminalCombo
					    .getItem(selectedIndex);
					break;
				}

				PortSetupDialog.this.portChanged = true;
			}

		});

		final Button localEchoButton = new Button(group, SWT.CHECK);
		localEchoButton.setText(strings.getString("local.echo"));
		// Bit 0x40 alone holds local echo.
		localEchoButton
		    .setSelection((this.consoleMode & 0x40) != 0);
		localEchoButton.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				if (localEchoButton.getSelection()) {
					PortSetupDialog.this.consoleMode |= 0x40;
				} else {
					PortSetupDialog.this.consoleMode &= ~0x40;
				}

				PortSetupDialog.this.portChanged = true;
			}

		});

		return group;
	}

	/**
	 * Builds the split view, with separate output and input combos. Output is hex or ascii; input
	 * is hex or an emulation, kept in step with terminalCombo.
	 */
	private Composite createTerminalPanel(Composite parent) {
		Composite group = new Composite(parent, SWT.NULL);

		GridLayout layout;
		(layout = new GridLayout(4, false)).marginWidth = 6;
		layout.marginHeight = 0;
		group.setLayout(layout);

		Label label;
		(label = new Label(group, SWT.NONE))
		    .setText(strings.getString("output"));

		this.outputCombo = new Combo(group, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);

		this.outputCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.outputCombo.setItems(outputModes);

		// Output bits 0xA equal to 2 mean hex; anything else shows ascii.
		if ((this.consoleMode & 0xA) == 2) {
			this.outputCombo.select(0);
		} else {
			this.outputCombo.select(1);
		}

		this.outputCombo.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				int selectedIndex;

				// Hex clears 0xA and sets 0x2. Ascii clears 0xA and sets 40 (0x28), which also
				// raises bit 0x20. For example, 37 & ~0xA = 37, and 37 | 2 = 39.
				switch (selectedIndex = outputCombo.getSelectionIndex()) {
				case 0:
					PortSetupDialog.this.consoleMode &= ~0xA;
					PortSetupDialog.this.consoleMode |= 2;
					break;
				case 1:
					PortSetupDialog.this.consoleMode &= ~0xA;
					PortSetupDialog.this.consoleMode |= 40;
					break;
				}

				PortSetupDialog.this.portChanged = true;
			}

		});

		// input
		label = new Label(group, SWT.NONE);

		GridData alignRight;
		(alignRight = new GridData()).horizontalIndent = 24;
		label.setLayoutData(alignRight);
		label.setLayoutData(new GridData(GridData.GRAB_VERTICAL
		    | GridData.VERTICAL_ALIGN_CENTER));
		label.setText(strings.getString("input"));

		this.inputCombo = new Combo(group, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);
		this.inputCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		this.inputCombo.add(outputModes[0]);

		for (int i = 0; i < TerminalTypeRegistry.NAMES.length; i++) {
			this.inputCombo.add(TerminalTypeRegistry.NAMES[i]);
		}

		// Input bits 5 equal to 1 mean hex. Otherwise the emulation is preselected with the same >
		// 0 rule as terminalCombo.
		if ((this.consoleMode & 5) == 1) {
			this.inputCombo.select(0);
		} else {
			int i;

			if (this.emulation != null) {
				if ((i = this.inputCombo
				    .indexOf(this.emulation)) > 0) {
					this.inputCombo.select(i);
				} else {
					this.inputCombo.select(1);
				}
			} else {
				this.inputCombo.select(1);
			}
		}

		this.inputCombo.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				// Mirrors the terminal combo's handler: syncs the other combo, then clears bits 5
				// and sets 1 for hex or 4 for an emulation.
				int selectedIndex = inputCombo.getSelectionIndex();
				PortSetupDialog.this.terminalCombo.select(selectedIndex);

				switch (selectedIndex) {
				case 0:
					PortSetupDialog.this.consoleMode &= ~5;
					PortSetupDialog.this.consoleMode |= 1;

					PortSetupDialog.this.emulation = null;
					break;

				default:
					PortSetupDialog.this.consoleMode &= ~5;
					PortSetupDialog.this.consoleMode |= 4;

					PortSetupDialog.this.emulation = inputCombo
					    .getItem(selectedIndex);
					break;
				}

				PortSetupDialog.this.portChanged = true;
			}

		});

		return group;
	}

	/**
	 * The view tab holds an emulation group with a split-mode switch over two stacked panels, a
	 * charset group, and a line break group. Both stacked panels are always built, so both sets of
	 * fields exist whichever one shows.
	 */
	private void createViewTab(TabFolder tabFolder) {
		// view
		TabItem viewTab;
		(viewTab = new TabItem(tabFolder, SWT.NONE)).setText(strings
		    .getString("dialog.view.setup"));

		Composite settingsPanel = new Composite(tabFolder, SWT.NULL);
		viewTab.setControl(settingsPanel);

		GridLayout layout;
		(layout = new GridLayout(2, true)).marginWidth = 6;
		layout.marginHeight = 12;
		settingsPanel.setLayout(layout);

		// emulation
		Group emulationGroup;
		(emulationGroup = new Group(settingsPanel, SWT.SHADOW_ETCHED_IN))
		    .setText(strings.getString("emulation"));

		GridData alignRight;
		emulationGroup.setLayout(new GridLayout(1, false));
		(alignRight = new GridData(GridData.FILL_HORIZONTAL)).horizontalSpan = 2;
		emulationGroup.setLayoutData(alignRight);

		// activate split mode
		final Button activateSplitModeButton = new Button(
		    emulationGroup, SWT.CHECK);
		activateSplitModeButton.setText(strings
		    .getString("dialog.activate.split.mode"));

		final Composite splitPanel = new Composite(emulationGroup, SWT.NONE);
		final StackLayout stack;
		(stack = new StackLayout()).marginWidth = 6;
		stack.marginHeight = 6;
		splitPanel.setLayout(stack);

		final Composite emulationPanel = createEmulationPanel(splitPanel);
		final Composite terminalPanel = createTerminalPanel(splitPanel);

		// Bit 0x80 holds split mode and decides which stacked panel starts on top.
		if (((this.consoleMode & 0x80) == 0x80)) {
			stack.topControl = terminalPanel;
			activateSplitModeButton.setSelection(true);
		} else {
			stack.topControl = emulationPanel;
		}

		activateSplitModeButton.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				boolean split;

				// Toggling moves bit 0x80 and swaps the top panel; the layout call is needed for
				// the swap to show.
				if ((split = activateSplitModeButton.getSelection())) {
					PortSetupDialog.this.consoleMode |= 0x80;
					stack.topControl = terminalPanel;
				} else {
					PortSetupDialog.this.consoleMode &= ~0x80;
					stack.topControl = emulationPanel;
				}

				PortSetupDialog.this.portChanged = true;
				splitPanel.layout();
			}

		});

		// charset
		Group charsetGroup;
		(charsetGroup = new Group(settingsPanel, SWT.SHADOW_ETCHED_IN))
		    .setText(strings.getString("charset.encoding"));

		GridLayout charsetLayout;
		(charsetLayout = new GridLayout(1, false)).marginTop = 6;
		charsetLayout.marginBottom = 6;
		charsetGroup.setLayout(charsetLayout);
		charsetGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		this.charsetCombo = new Combo(charsetGroup, SWT.READ_ONLY
		    | SWT.DROP_DOWN | SWT.SIMPLE);

		// Item 0 is "none" and carries no data. Each code page's id is stored as combo data under
		// its name, so a selection maps back to an id.
		List codePages = CodePages.getCodePages();
		this.charsetCombo.add(strings.getString("none"));

		int selection = 0;
		int i = 1;
		CharsetInfo codePage;

		// i tracks the combo position and starts at 1 because "none" holds position 0. When no id
		// matches codepage, the selection stays 0.
		for (Iterator j = codePages.iterator(); j.hasNext(); i++) {
			this.charsetCombo.add((codePage = (CharsetInfo)j.next())
			    .getName());
			this.charsetCombo
			    .setData(codePage.getName(),
			        new Integer(codePage.getId()));

			if (codePage.getId() == this.codepage) {
				selection = i;
			}
		}

		this.charsetCombo.select(selection);
		this.charsetCombo.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				Integer codePage;

				// Looks up the id by the shown text. "none" has no data, so it yields -1.
				if ((codePage = (Integer)charsetCombo
				    .getData(charsetCombo.getText())) != null) {
					PortSetupDialog.this.codepage = codePage
					    .intValue();
				} else {
					PortSetupDialog.this.codepage = -1;
				}

				PortSetupDialog.this.portChanged = true;
			}

		});

		// linebreak
		Group linebreakGroup;
		(linebreakGroup = new Group(settingsPanel, SWT.SHADOW_ETCHED_IN))
		    .setText(strings.getString("dialog.setup.linebreaks"));

		GridLayout linebreakLayout;
		(linebreakLayout = new GridLayout(4, false)).marginTop = 6;
		linebreakLayout.marginBottom = 6;
		linebreakGroup.setLayout(linebreakLayout);
		linebreakGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label;
		(label = new Label(linebreakGroup, SWT.NONE))
		    .setText(strings.getString("input"));

		this.inputLineBreakCombo = new Combo(linebreakGroup, SWT.READ_ONLY
		    | SWT.DROP_DOWN | SWT.SIMPLE);

		// j becomes the position whose value equals the stored setting, or 0 (LF) if none matches.
		// For example, stored "\\r\\n" gives j = 2, so CR/LF is selected.
		int j = 0;
		for (int i1 = 0; i1 < lineBreakLabels.length; i1++) {
			this.inputLineBreakCombo.add(lineBreakLabels[i1]);
			this.inputLineBreakCombo.setData(lineBreakLabels[i1],
			    lineBreakValues[i1]);

			if (lineBreakValues[i1].equals(this.lineBreakIn)) {
				j = i1;
			}
		}
		this.inputLineBreakCombo.addSelectionListener(new SelectionAdapter() {

			public final void widgetSelected(SelectionEvent e) {
				// Converts the shown label back into its escaped value through the combo data.
				PortSetupDialog.this.lineBreakIn = (String)inputLineBreakCombo
				    .getData(inputLineBreakCombo
				        .getText());
				PortSetupDialog.this.portChanged = true;
			}

		});

		// A programmatic select does not fire the listener above, so lineBreakIn keeps its stored
		// string until the user changes the combo.
		this.inputLineBreakCombo.select(j);

		(label = new Label(linebreakGroup, SWT.NONE))
		    .setText(strings.getString("output"));

		this.outputLineBreakCombo = new Combo(linebreakGroup, SWT.READ_ONLY
		    | SWT.DROP_DOWN | SWT.SIMPLE);

		j = 0;

		for (int i1 = 0; i1 < lineBreakLabels.length; i1++) {
			this.outputLineBreakCombo.add(lineBreakLabels[i1]);
			this.outputLineBreakCombo.setData(lineBreakLabels[i1],
			    lineBreakValues[i1]);

			if (lineBreakValues[i1].equals(this.lineBreakOut)) {
				j = i1;
			}
		}

		this.outputLineBreakCombo
		    .addSelectionListener(new SelectionAdapter() {

			    public final void widgetSelected(SelectionEvent e) {
				    PortSetupDialog.this.lineBreakOut = (String)outputLineBreakCombo
				        .getData(outputLineBreakCombo
				            .getText());
				    PortSetupDialog.this.portChanged = true;
			    }

		    });
		this.outputLineBreakCombo.select(j);
	}

	/**
	 * Four label and color-editor pairs in a four-column grid. Each follows the same pattern: a
	 * system-color default in hex form, the current value from properties, an editor bound to a
	 * SingleValue, and a listener that writes the new hex string back and sets viewChanged.
	 */
	private void createColorsTab(TabFolder tabFolder) {
		// colors
		TabItem colorsTab;
		(colorsTab = new TabItem(tabFolder, SWT.NONE)).setText(strings
		    .getString("colors"));

		Composite settingsPanel = new Composite(tabFolder, SWT.NULL);
		colorsTab.setControl(settingsPanel);

		GridLayout layout;
		(layout = new GridLayout(4, false)).marginWidth = 6;
		layout.marginHeight = 12;
		settingsPanel.setLayout(layout);

		Label label;

		// foreground
		(label = new Label(settingsPanel, SWT.NONE))
		    .setText(strings.getString("foreground"));

		final ColorDataType fgType = new ColorDataType("fg", 0);

		final String defaultFg = toHexColor(Display.getDefault()
		    .getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());

		// The field keeps the raw stored string. If fromString rejects it below, the editor does
		// not show it, but the field still holds it until the user picks a color.
		this.foreground = this.properties.get("foreground", defaultFg);

		try {
			fgType.setDefaultValue(fgType.fromString(defaultFg));
		} catch (DataTypeException e1) {
			;
		}

		final ColorEditor fgEditor = new ColorEditor(
		    settingsPanel, SWT.PUSH);

		final SingleValue fgValue = new SingleValue(
		    fgType);

		try {
			fgValue.setValue((ColorData)fgType
			    .fromString(this.foreground));
		} catch (DataTypeException e2) {
			;
		}

		fgEditor.setDataTypeValue(fgValue);
		fgValue.addDataTypeListener(new IDataTypeListener() {

			public final void onDataTypeEvent(DataTypeEvent event)
			    throws DataTypeException {
				// Other event types leave the field and viewChanged untouched.
				if (event.getType() == 1) {
					ColorData colorData;

					colorData = (ColorData)fgValue
					    .getValue();

					String hexColor = toHexColor(new RGB(
					    colorData.getRed(),
					    colorData.getGreen(),
					    colorData.getBlue()));

					if (hexColor != null) {
						foreground = hexColor;
					} else {
						foreground = defaultFg;
					}

					viewChanged = true;
				}
			}

		});

		// foreground selection
		label = new Label(settingsPanel, SWT.NONE);

		GridData alignRight;
		(alignRight = new GridData()).horizontalIndent = 24;
		label.setLayoutData(alignRight);
		label.setText(strings.getString("foreground.selection"));

		final ColorDataType fgsType = new ColorDataType("fgs", 0);

		final String defaultFgs = toHexColor(Display.getDefault()
		    .getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT).getRGB());

		// Defaults to the system list-selection text color in the same hex form as the other
		// colors.
		this.foregroundSelection = this.properties.get("foreground.selection", defaultFgs);

		try {
			fgsType.setDefaultValue(fgsType
			    .fromString(defaultFgs));
		} catch (DataTypeException e1) {
			;
		}

		final ColorEditor fgsEditor = new ColorEditor(
		    settingsPanel, SWT.PUSH);

		final SingleValue fgsValue = new SingleValue(
		    fgsType);

		try {
			fgsValue.setValue((ColorData)fgsType
			    .fromString(this.foregroundSelection));
		} catch (DataTypeException e2) {
			;
		}

		fgsEditor.setDataTypeValue(fgsValue);
		fgsValue.addDataTypeListener(new IDataTypeListener() {

			public final void onDataTypeEvent(DataTypeEvent event)
			    throws DataTypeException {
				if (event.getType() == 1) {
					ColorData colorData;

					colorData = (ColorData)fgsValue.getValue();

					String hexColor = toHexColor(new RGB(
					    colorData.getRed(),
					    colorData.getGreen(),
					    colorData.getBlue()));

					if (hexColor != null) {
						foregroundSelection = hexColor;
					} else {
						foregroundSelection = defaultFgs;
					}

					viewChanged = true;
				}
			}

		});

		// background
		(label = new Label(settingsPanel, SWT.NONE))
		    .setText(strings.getString("background"));

		final ColorDataType bgType = new ColorDataType("bg", 0);

		final String defaultBg = toHexColor(Display.getDefault()
		    .getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());

		// Defaults to the list background, the same color the port tree uses for its rows.
		this.background = this.properties.get("background",
		    defaultBg);

		try {
			bgType.setDefaultValue(bgType.fromString(defaultBg));
		} catch (DataTypeException e1) {
			;
		}

		final ColorEditor bgEditor = new ColorEditor(
		    settingsPanel, SWT.PUSH);

		final SingleValue bgValue = new SingleValue(
		    bgType);

		try {
			bgValue.setValue((ColorData)bgType
			    .fromString(this.background));
		} catch (DataTypeException e2) {
			;
		}

		bgEditor.setDataTypeValue(bgValue);
		bgValue.addDataTypeListener(new IDataTypeListener() {

			public final void onDataTypeEvent(DataTypeEvent event)
			    throws DataTypeException {
				if (event.getType() == 1) {
					ColorData colorData;

					colorData = (ColorData)bgValue
					    .getValue();

					String hexColor = toHexColor(new RGB(
					    colorData.getRed(),
					    colorData.getGreen(),
					    colorData.getBlue()));

					if (hexColor != null) {
						background = hexColor;
					} else {
						background = defaultBg;
					}

					viewChanged = true;
				}
			}

		});

		// background selection
		label = new Label(settingsPanel, SWT.NONE);
		(alignRight = new GridData()).horizontalIndent = 24;
		label.setLayoutData(alignRight);
		label.setText(strings.getString("background.selection"));

		final ColorDataType bgsType = new ColorDataType("bgs", 0);

		final String defaultBgs = toHexColor(Display.getDefault()
		    .getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB());

		// Stored under "background.selection"; saveSettings writes it back under the same key.
		this.backgroundSelection = this.properties.get("background.selection",
		    defaultBgs);

		try {
			bgsType.setDefaultValue(bgsType.fromString(defaultBgs));
		} catch (DataTypeException e1) {
			;
		}

		final ColorEditor bgsEditor = new ColorEditor(
		    settingsPanel, SWT.PUSH);

		final SingleValue bgsValue = new SingleValue(
		    bgsType);

		try {
			bgsValue.setValue((ColorData)bgsType
			    .fromString(this.backgroundSelection));
		} catch (DataTypeException e2) {
			;
		}

		bgsEditor.setDataTypeValue(bgsValue);
		bgsValue.addDataTypeListener(new IDataTypeListener() {

			public final void onDataTypeEvent(DataTypeEvent event)
			    throws DataTypeException {
				if (event.getType() == 1) {
					ColorData colorData;

					colorData = (ColorData)bgsValue
					    .getValue();

					String hexColor = toHexColor(new RGB(
					    colorData.getRed(),
					    colorData.getGreen(),
					    colorData.getBlue()));

					if (hexColor != null) {
						backgroundSelection = hexColor;
					} else {
						backgroundSelection = defaultBgs;
					}

					viewChanged = true;
				}
			}

		});
	}

	/**
	 * Pads each channel to two lowercase hex digits behind "0x00". For example, RGB(255, 8, 0)
	 * gives "ff", "08", "00" and so "0x00ff0800". This string is the form passed to fromString and
	 * stored in the properties.
	 */
	private static String toHexColor(RGB rgb) {
		int r = rgb.red;
		int g = rgb.green;
		int b = rgb.blue;

		String red = (r < 16 ? "0" : "") + Integer.toHexString(r);
		String green = (g < 16 ? "0" : "") + Integer.toHexString(g);
		String blue = (b < 16 ? "0" : "") + Integer.toHexString(b);

		return "0x" + "00" + red + green + blue;
	}

	/**
	 * Writes every dialog field back under the keys the constructor and createColorsTab read. It
	 * then invokes the selected port's settings callback, if there is a selected port with a
	 * settings entry.
	 */
	private void saveSettings() {
		this.properties.putInt("console.mode", this.consoleMode);

		this.properties.put("foreground", this.foreground);
		this.properties.put("background", this.background);
		this.properties.put("foreground.selection", this.foregroundSelection);
		this.properties.put("background.selection", this.backgroundSelection);

		this.properties.put("emulation", this.emulation);
		this.properties.putInt("codepage", this.codepage);
		this.properties.put("linebreakin", this.lineBreakIn);
		this.properties.put("linebreakout", this.lineBreakOut);

		Callback currentSettings;

		if (this.selectedPort != null
		    && (currentSettings = (Callback)this.settingsByPort.get(this.selectedPort)) != null) {
			currentSettings.invoke();
		}
	}

	/**
	 * Chooses the save routine by port type. A port that is neither an EthernetPort nor a
	 * StreamConnection has nothing committed.
	 */
	private void commitPort() {
		if (this.selectedPort instanceof EthernetPort) {
			saveNetworkPort();
		} else if (this.selectedPort instanceof StreamConnection) {
			saveSerialPort();
		}
	}

	/**
	 * Copies the network panel into the port's settings. An empty host stops everything: no
	 * history update and no settings update.
	 */
	private void saveNetworkPort() {
		int port;
		String hostAddress, ownAddress;

		if (!(this.selectedPort instanceof EthernetPort)) {
			return;
		}

		port = this.portSpinner.getSelection();
		hostAddress = this.hostCombo.getText();
		ownAddress = this.ipAddressCombo.getText();

		if (hostAddress != null && hostAddress.length() > 0) {
			ConnectionSettings settings;
			settings = (ConnectionSettings)this.settingsByPort.get(this.selectedPort);

			List hosts;
			if ((hosts = this.properties.getList("last.hosts", null)) == null) {
				hosts = new ArrayList();
			}

			// Moves the host to the front of the history. For example, [a, b, c] with host c
			// removes c at index 2 and gives [c, a, b]. A host already at index 0 leaves the
			// stored list as it is.
			if (hosts.indexOf(hostAddress) > 0) {
				hosts.remove(hostAddress);
			}

			if (!hosts.contains(hostAddress)) {
				hosts.add(0, hostAddress);
				// Only the 10 most recent hosts are stored.
				this.properties.putList("last.hosts", hosts.subList(0,
				    Math.min(10, hosts.size())));
			}

			// Protocol is 1 when SSH is selected, otherwise 0. The port is recorded as changed
			// only when update reports a difference.
			if (settings != null && settings.update(hostAddress, ownAddress, port,
			    this.sshButton.getSelection() ? 1 : 0)) {
				this.changedPorts.add(this.selectedPort);
			}
		}
	}

	/**
	 * Maps each combo's selection index into the parallel value array and parses the baud rate
	 * from its text. Every combo must have a selection, which showSerialSettings provides.
	 */
	private void saveSerialPort() {
		int baudRate;
		int dataBits, stopBits, parity, flowControl;

		if (!(this.selectedPort instanceof StreamConnection)) {
			return;
		}

		baudRate = Integer
		    .parseInt(SerialPortSettings.BAUD_RATES[this.baudRateCombo
		        .getSelectionIndex()]);
		dataBits = SerialPortSettings.DATA_BITS[this.dataBitsCombo
		    .getSelectionIndex()];
		stopBits = SerialPortSettings.STOP_BITS[this.stopBitsCombo
		    .getSelectionIndex()];
		parity = SerialPortSettings.PARITY_VALUES[this.parityCombo
		    .getSelectionIndex()];
		flowControl = SerialPortSettings.FLOW_CONTROL_VALUES[this.flowControlCombo
		    .getSelectionIndex()];

		SerialPortSettings settings;
		settings = (SerialPortSettings)this.settingsByPort.get(this.selectedPort);

		if (settings != null && settings.update(baudRate, dataBits, stopBits, parity, flowControl)) {
			this.changedPorts.add(this.selectedPort);
		}
	}

	/**
	 * Only the currently selected port counts; changes committed earlier for other ports do not
	 * make this true.
	 */
	public final boolean hasChangedPort() {
		if (this.selectedPort != null
		    && this.changedPorts.contains(this.selectedPort)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null when no port is selected or when the selected port has no settings entry.
	 */
	public final Callback currentSettings() {
		if (this.selectedPort != null) {
			return (Callback)this.settingsByPort.get(this.selectedPort);
		}

		return null;
	}

}
