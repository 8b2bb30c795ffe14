/*
 * Edits the MAC, IPv4 address, subnet and gateway of one DHCP entry on an EthernetPort: either a
 * new entry, or the entry in existingConfig, which must be set before open() builds the contents.
 * createContents lays out one row per value plus an OK/Cancel row, and attaches a single
 * SelectionListener to both buttons and all four fields. Each field event parses its value into
 * adapter, lastIpAddress, subnet or gateway, marks errors with an icon and a tooltip, and then
 * re-evaluates whether OK is enabled. Pressing OK stores the changed IP, subnet and gateway in the
 * port's properties, and buildConfig then turns the parsed state into a DhcpEntry.
 */
package velsato.ide;

import java.net.Inet4Address;

import velsato.framework.widgets.inputfields.IP4AddressInputField;
import velsato.framework.widgets.inputfields.MacAddressInputField;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that edits MAC, IP, subnet and gateway for one EthernetPort. The return code stays
 * CANCEL unless OK is pressed.
 */
public final class AssignIpAddressDialog extends Window {

	private static final ResourceBundle
		resources = ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs");
	private static final ImageLoader
		imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.comm.dialogs");

	private Button okButton;
	private Button cancelButton;
	private MacAddressInputField macAddressField;
	/**
	 * Holds the MAC last parsed from macAddressField; it stays null until a MAC event parses
	 * successfully.
	 */
	private MacAddress adapter;
	private IP4AddressInputField ipAddressField;
	private IpAddress lastIpAddress;
	/**
	 * Set to true after a successful IP field event; OK writes last.IP only when this is true, and
	 * subnetChanged and gatewayChanged gate their own properties the same way.
	 */
	public boolean ipChanged = false;
	private IP4AddressInputField subnetField;
	private IpAddress subnet;
	public boolean subnetChanged = false;
	private IP4AddressInputField gatewayField;
	private IpAddress gateway;
	public boolean gatewayChanged = false;
	private EthernetPort settings;
	/**
	 * When this is non-null, the dialog edits this entry: its values prefill the fields, the MAC
	 * is locked, and its own IP is exempt from the in-use check. Null means a new entry.
	 */
	public DhcpEntry existingConfig;
	private Label macWarningLabel;
	private Label ipWarningLabel;
	private Label subnetWarningLabel;
	private Label gatewayWarningLabel;
	/**
	 * The images are loaded per dialog instance and disposed together with its shell in
	 * configureShell.
	 */
	private Image okIcon = imageLoader.getImage("ok_icon.gif");
	private Image warningIcon = imageLoader.getImage("warning_icon.gif");
	private Image errorIcon = imageLoader.getImage("error_icon.gif");

	/**
	 * Combines the values last parsed by the listener with the port. Fields that were never parsed
	 * are passed as null, and the result is null when DhcpEntry rejects the values with a
	 * TlvException.
	 */
	public final DhcpEntry buildConfig() {
		DhcpEntry e = null;
		try {
			e = new DhcpEntry(adapter, lastIpAddress, subnet, gateway, settings);
		} catch (TlvException exc) {
		}
		return e;
	}

	/**
	 * Third grid column: a 16 by 16 cell at the right edge that holds the status icon.
	 */
	private static GridData createIconLayoutData() {
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
		gd.heightHint = 16;
		gd.widthHint = 16;
		return gd;
	}

	/**
	 * Middle grid column: the input field stretches across the free width.
	 */
	private static GridData createFieldLayoutData() {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		return gd;
	}

	public final Control createContents(Composite parent) {
		FormLayout fl = new FormLayout();
		fl.marginWidth = 6;
		fl.marginHeight = 6;
		parent.setLayout(fl);
		Composite settingsComposite = new Composite(parent, SWT.NONE);
		// The vendor row appears only when editing an entry that has a profile; the trailing empty
		// label fills the icon column so the three-column rows stay aligned.
		if (existingConfig != null && existingConfig.profile != null) {
			Label lblVendor = new Label(settingsComposite, SWT.NONE);
			lblVendor.setText(resources.getString("vendor.id"));
			CLabel vendorLabel = new CLabel(settingsComposite, SWT.SHADOW_IN);
			vendorLabel.setText(existingConfig.profile.getVendorString());
			new Label(settingsComposite, SWT.NONE).setLayoutData(createIconLayoutData());
		}
		Label lblMac = new Label(settingsComposite, SWT.NONE);
		lblMac.setText(resources.getString("mac.address"));
		macAddressField = new MacAddressInputField(settingsComposite, SWT.BORDER);
		macAddressField.setLayoutData(createFieldLayoutData());
		macWarningLabel = new Label(settingsComposite, SWT.NONE);
		macWarningLabel.setLayoutData(createIconLayoutData());
		final Label lblIpaddr = new Label(settingsComposite, SWT.NONE);
		lblIpaddr.setText(resources.getString("ip.address"));
		ipAddressField = new IP4AddressInputField(settingsComposite, SWT.BORDER);
		ipAddressField.setLayoutData(createFieldLayoutData());
		ipWarningLabel = new Label(settingsComposite, SWT.NONE);
		ipWarningLabel.setLayoutData(createIconLayoutData());
		final Label lblSubnet = new Label(settingsComposite, SWT.NONE);
		lblSubnet.setText(resources.getString("subnet.mask"));
		subnetField = new IP4AddressInputField(settingsComposite, SWT.BORDER);
		subnetField.setLayoutData(createFieldLayoutData());
		subnetWarningLabel = new Label(settingsComposite, SWT.NONE);
		subnetWarningLabel.setLayoutData(createIconLayoutData());
		final Label lblGateway = new Label(settingsComposite, SWT.NONE);
		lblGateway.setText(resources.getString("gateway"));
		gatewayField = new IP4AddressInputField(settingsComposite, SWT.BORDER);
		gatewayField.setLayoutData(createFieldLayoutData());
		gatewayWarningLabel = new Label(settingsComposite, SWT.NONE);
		gatewayWarningLabel.setLayoutData(createIconLayoutData());
		// Created before the layouts are set so that the settings area can attach its bottom edge
		// to it.
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		// Three columns per row: caption, input field, status icon.
		settingsComposite.setLayout(gl);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		// The settings area fills the space down to 12 pixels above the button row.
		fd.bottom = new FormAttachment(buttonComposite, -12);
		settingsComposite.setLayoutData(fd);
		// Two equal-width columns keep OK and Cancel the same size; the row is pinned to the
		// bottom right.
		gl = new GridLayout(2, true);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		buttonComposite.setLayout(gl);
		fd = new FormData();
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		buttonComposite.setLayoutData(fd);
		okButton = new Button(buttonComposite, SWT.PUSH);
		cancelButton = new Button(buttonComposite, SWT.PUSH);
		SelectionListener listener = new SelectionListener() {
			public void widgetSelected(SelectionEvent ev) {
				Object source = ev.getSource();
				// Only values whose field parsed successfully and that are non-null are written.
				// The local settings variable is the property set and shadows the port field only
				// inside this branch.
				if (source == okButton) {
					setReturnCode(OK);
					IProperties settings = AssignIpAddressDialog.this.settings.properties;
					if (gatewayChanged && gateway != null)
						settings.put("Gateway", gateway.toString());
					if (subnetChanged && subnet != null)
						settings.put("Subnet", subnet.toString());
					if (ipChanged && lastIpAddress != null)
						settings.put("last.IP", lastIpAddress.toString());
					AssignIpAddressDialog.this.close();
					return;
				} else if (source == cancelButton) {
					setReturnCode(CANCEL);
					AssignIpAddressDialog.this.close();
					return;
				} else if (source == macAddressField) {
					try {
						// On a parse failure the exception message becomes the tooltip, and the
						// method returns before the OK state at the end is recomputed.
						adapter = new MacAddress(macAddressField.getMacAddress().data);
					} catch (Exception ex) {
						macAddressField.setToolTipText(ex.getMessage());
						macWarningLabel.setImage(errorIcon);
						return;
					}
					// && binds tighter than ||, so this rejects a null MAC, or, for a new entry
					// only, a complete MAC for which the port already has a DHCP entry.
					if (adapter == null
						|| existingConfig == null
							&& macAddressField.isReady() && settings.hasDhcpEntry(adapter)) {
						okButton.setEnabled(false);
						macAddressField.setToolTipText(resources.getString("error.address.in.use"));
						macWarningLabel.setImage(errorIcon);
						return;
					}
					macAddressField.setToolTipText("");
					macWarningLabel.setImage(null);
				} else if (source == ipAddressField) {
					try {
						lastIpAddress = new IpAddress(ipAddressField.getIP4Address().data);
					} catch (Exception ex) {
						ipAddressField.setToolTipText(ex.getMessage());
						ipWarningLabel.setImage(errorIcon);
						return;
					}
					if (lastIpAddress == null)
						okButton.setEnabled(false);
					else if (
						ipAddressField.isReady()
							&& settings.hasIdentifier(lastIpAddress)
							&& (existingConfig == null
								|| existingConfig.ip == null
								|| !lastIpAddress.equals(existingConfig.ip))) {
						okButton.setEnabled(false);
						ipAddressField.setToolTipText(resources.getString("error.address.in.use"));
						ipWarningLabel.setImage(errorIcon);
						return;
					}
					ipChanged = true;
					ipAddressField.setToolTipText("");
					ipWarningLabel.setImage(null);
				} else if (source == subnetField) {
					try {
						subnet = new IpAddress(subnetField.getIP4Address().data);
					} catch (Exception ex) {
						subnetField.setToolTipText(ex.getMessage());
						subnetWarningLabel.setImage(errorIcon);
						return;
					}
					subnetChanged = true;
					subnetField.setToolTipText("");
					subnetWarningLabel.setImage(null);
				} else if (source == gatewayField) {
					try {
						gateway = new IpAddress(gatewayField.getIP4Address().data);
					} catch (Exception ex) {
						gatewayField.setToolTipText(ex.getMessage());
						gatewayWarningLabel.setImage(errorIcon);
						return;
					}
					gatewayChanged = true;
					gatewayField.setToolTipText("");
					gatewayWarningLabel.setImage(null);
				}
				// OK needs all four fields to be ready and no error icon on the IP row; the error
				// icons on the other rows are not consulted here.
				okButton.setEnabled(
					macAddressField.isReady()
						&& ipAddressField.isReady()
						&& ipWarningLabel.getImage() != errorIcon
						&& subnetField.isReady()
						&& gatewayField.isReady());
			}
			public void widgetDefaultSelected(SelectionEvent ev) {}
		};
		okButton.setText(resources.getString("ok"));
		okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		okButton.addSelectionListener(listener);
		cancelButton.setText(resources.getString("cancel"));
		cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cancelButton.addSelectionListener(listener);
		// OK stays disabled until a field event finds every field ready.
		okButton.setEnabled(false);
		gatewayField.addSelectionListener(listener);
		macAddressField.addSelectionListener(listener);
		ipAddressField.addSelectionListener(listener);
		subnetField.addSelectionListener(listener);
		String subnetStr, ipStr, gatewayStr;
			// Bestimme Subnetzmaske
		BinaryValue subnetMask = null;
		if ((subnetStr = settings.properties.get("Subnet", null)) != null) {
			try {
				subnetMask = new IpAddress(subnetStr);
			} catch (TlvException exc) {
			}
		} else {
			try {
				subnetMask = new IpAddress(new byte[] { (byte)0xff, (byte)0xff, (byte)0xff, 0 });
			} catch (TlvException exc) {
			}
		}
			// Bestimme "last.IP"
		if ((ipStr = settings.properties.get("last.IP", null)) == null)
			ipStr = IpAddress.format(((Inet4Address)settings.addresses.get(0)).getAddress());
		// ipStr is last.IP or, failing that, the port's first address, which must be an
		// Inet4Address for the cast to succeed; a parse failure leaves ip null.
		BinaryValue ip = null;
		try {
			ip = new IpAddress(ipStr);
		} catch (TlvException exc) {
		}
			// Bestimme Länge der im Subnetz geteilten IP-Adresse
		byte[] subnetAddrBytes = null;
		if (subnetMask != null && ip != null) {
			byte[] bytes = subnetMask.data;
			int i = 0;
			for (; i < bytes.length && bytes[i] == (byte)0xff; i++)
				;
				// Hier befindet sich "hinter" den höherwertigen Bytes der Subnetzmaske
				// ein Byte, das nicht lauter Einsen enthält.
				// Theoretisch könnte z.B. ein Byte 0xe0 folgen o.ä.
				// (dann wäre eine Subnetzadresse 255.255.255.224 angegeben).
				// Aus Vereinfachungsgründen wird aber hier nur das Prefix ermittelt,
				// dessen Bits alle auf 1 gesetzt sind.
			subnetAddrBytes = new byte[i];
			// ip.data must be at least i bytes long.
			byte[] ipBytes = ip.data;
			for (int j = 0; j < i; j++)
				subnetAddrBytes[j] = ipBytes[j];
		}
		gatewayStr = settings.properties.get("Gateway", null);
		// New entry: the IP field starts with only the network prefix, the gateway comes from the
		// Gateway property, and focus goes to the empty MAC field.
		if (existingConfig == null) {
			subnetField.setAddress(subnetMask == null ? null : subnetMask.data);
			ipAddressField.setAddress(subnetAddrBytes);
			if (gatewayStr != null)
				gatewayField.setAddress(IpAddress.parseAddress(gatewayStr));
			else
				gatewayField.setAddress((byte[])null);
			macAddressField.setAddress((byte[])null);
			macAddressField.forceFocus();
		} else {
			// Existing entry: the MAC is shown but locked. Missing values fall back to the port's
			// properties, the subnet only when the Subnet property exists.
			macAddressField.setAddress(existingConfig.mac.data);
			macAddressField.setEnabled(false);
			ipAddressField.setAddress(existingConfig.ip == null ? null : existingConfig.ip.data);
			if (existingConfig.subnet == null) {
				if (subnetStr != null) {
					subnetField.setAddress(subnetMask == null ? null : subnetMask.data);
					// When the entry has neither subnet nor IP, the network prefix fills the IP
					// field.
					if (existingConfig.ip == null)
						ipAddressField.setAddress(subnetAddrBytes);
				}
			} else
				subnetField.setAddress(existingConfig.subnet.data);
			if (existingConfig.gateway == null) {
				if (gatewayStr != null)
					gatewayField.setAddress(IpAddress.parseAddress(gatewayStr));
			} else
				gatewayField.setAddress(existingConfig.gateway.data);
			ipAddressField.forceFocus();
		}
		return parent;
	}

	/**
	 * The dialog blocks in open() until it closes, so the caller reads getReturnCode() and
	 * buildConfig() afterwards; the initial CANCEL covers a close without either button.
	 */
	public AssignIpAddressDialog(Shell parent, EthernetPort settings) {
		super(parent);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE);
		setBlockOnOpen(true);
		this.settings = settings;
		setReturnCode(CANCEL);
	}

	/**
	 * The dispose listener frees the images loaded by this instance's field initializers once its
	 * shell is disposed.
	 */
	public final void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(resources.getString("assign.ip.address"));
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent ev) {
				if (okIcon != null)
					okIcon.dispose();
				if (warningIcon != null)
					warningIcon.dispose();
				if (errorIcon != null)
					errorIcon.dispose();
			}
		});
	}
}
