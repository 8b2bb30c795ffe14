/*
 * Shows a blocking SWT window where the user picks a port and its serial parameters, then exposes
 * the choice through getters. The constructor builds the widgets at once via create(), so a caller
 * next calls open with the current settings, which selects matching combo entries and blocks until
 * the window closes. OK copies the combo selections into the fields and sets the return code to
 * SWT.OK; Cancel sets SWT.CANCEL and leaves the fields as open loaded them, so callers must check
 * the returned code before using the getters.
 */
package velsato.ise.framework.comm.rs232;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class RS232SetupDialog extends Window {
	private static final ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.ise.components.serial");

	/**
	 * Labels are parsed back with Integer.parseInt on OK and searched by text in open, so each
	 * must stay a plain decimal number.
	 */
	private static final String[] baudrateItems = { "2400", "4800", "9600",
			"19200", "38400", "57600", "115200" };

	private static final String[] databitsItems = { "5", "6", "7", "8" };
	private static final int[] databitsValues = { 5, 6, 7, 8 };
	/**
	 * Each label array lines up by index with the values array next to it; stop bits are listed 1,
	 * 1.5, 2, whose codes are 1, 3, 2, so reordering one array without the other changes what is
	 * chosen.
	 */
	private static final String[] stopbitsItems = { "1", "1,5", "2" };
	private static final int[] stopbitsValues = { RS232Port.STOPBITS_1,
			RS232Port.STOPBITS_1_5, RS232Port.STOPBITS_2 };
	private static final String[] parityItems = { resources.getString("parity_none"),
			resources.getString("parity_odd"), resources.getString("parity_even"),
			resources.getString("parity_mark"), resources.getString("parity_space") };
	private static final int[] parityValues = { RS232Port.PARITY_NONE,
			RS232Port.PARITY_ODD, RS232Port.PARITY_EVEN,
			RS232Port.PARITY_MARK, RS232Port.PARITY_SPACE };
	private static final String[] flowControlItems = {
			resources.getString("flowcontrol_none"), resources.getString("flowcontrol_xonxoff"),
			resources.getString("flowcontrol_hardware") };
	/**
	 * The XON/XOFF entry stores both the in and out bits (4 | 8 = 12), while the hardware entry
	 * stores only RTSCTS_IN.
	 */
	private static final int[] flowControlValues = {
			RS232Port.FLOWCONTROL_NONE,
			RS232Port.FLOWCONTROL_XONXOFF_IN
					| RS232Port.FLOWCONTROL_XONXOFF_OUT,
			RS232Port.FLOWCONTROL_RTSCTS_IN };

	private Button autoConfigButton;
	private Button cancelButton;
	private Button okButton;
	private Combo baudrateCombo;
	private Combo databitsCombo;
	private Combo flowControlCombo;
	private Combo parityCombo;
	private Combo portCombo;
	private Combo stopbitsCombo;
	private Composite settingsGroup;
	/**
	 * Tracked live by the check box listener, not read on OK.
	 */
	private boolean autoConfig;
	private int baudrate;
	private int databits;
	private int flowControl;
	private int parity;
	private int stopbits;
	/**
	 * Replaced in the constructor by the caller's list, whose order fixes the port combo entries.
	 */
	private List ports = new ArrayList();
	private RS232Port port;

	public RS232SetupDialog(Shell parent, List ports) {
		super(parent);
		// Must be set before create(), which builds the port combo from this list.
		this.ports = ports;
		setBlockOnOpen(true);
		setShellStyle(SWT.CLOSE | SWT.MODELESS | SWT.BORDER | SWT.TITLE
				| SWT.PRIMARY_MODAL);
		create();
		getShell().setText(resources.getString("port.setup"));
	}

	public Control createContents(Composite parent) {
		FormLayout layout = new FormLayout();
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		parent.setLayout(layout);
		settingsGroup = createSettingsPanel(parent);
		Composite rightPanel = new Composite(parent, 8388608);
		GridLayout gRightlayout = new GridLayout(2, true);
		gRightlayout.marginWidth = 0;
		gRightlayout.marginHeight = 0;
		rightPanel.setLayout(gRightlayout);
		FormData rightPanelData = new FormData();
		rightPanelData.right = new FormAttachment(100, 0);
		// The button row sits 12 pixels below the settings panel and is pinned to the right edge.
		rightPanelData.top = new FormAttachment(settingsGroup, 12);
		rightPanel.setLayoutData(rightPanelData);
		okButton = new Button(rightPanel, SWT.PUSH);
		okButton.setText(resources.getString("ok"));
		GridData gOkData = new GridData(GridData.FILL_HORIZONTAL);
		okButton.setLayoutData(gOkData);
		okButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				setReturnCode(SWT.OK);
				// Entry 0 is the NONE item, so it yields a null port, and entry i maps to
				// ports.get(i - 1).
				int i = portCombo.getSelectionIndex();
				if (i == 0) {
					port = null;
				} else {
					port = (RS232Port)ports.get(portCombo.getSelectionIndex() - 1);
				}
				// Each combo must have a selection here, since getSelectionIndex returns -1
				// otherwise; open selects one in every combo.
				baudrate = Integer.parseInt(baudrateItems[baudrateCombo
						.getSelectionIndex()]);
				databits = databitsValues[databitsCombo.getSelectionIndex()];
				stopbits = stopbitsValues[stopbitsCombo.getSelectionIndex()];
				parity = parityValues[parityCombo.getSelectionIndex()];
				flowControl = flowControlValues[flowControlCombo
						.getSelectionIndex()];
				close();
			}
		});
		cancelButton = new Button(rightPanel, SWT.PUSH);
		cancelButton.setText(resources.getString("cancel"));
		GridData gCancelData = new GridData(GridData.FILL_HORIZONTAL);
		cancelButton.setLayoutData(gCancelData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				setReturnCode(SWT.CANCEL);
				close();
			}
		});
		return parent;
	}

	private Composite createSettingsPanel(Composite parent) {
		Composite settingsTab = new Composite(parent, SWT.NONE);
		GridLayout gSettingsTabLayout = new GridLayout(2, true);
		gSettingsTabLayout.marginWidth = 6;
		gSettingsTabLayout.marginHeight = 12;
		settingsTab.setLayout(gSettingsTabLayout);
		new Label(settingsTab, SWT.NONE).setText(resources.getString("port"));
		portCombo = new Combo(settingsTab, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		int n = ports.size();
		// One slot more than the port count, for the leading NONE entry; with three ports the
		// items are NONE followed by their three names.
		String[] items = new String[n + 1];
		items[0] = "NONE";
		for (int i = 1; i <= n; i++) {
			items[i] = ((RS232Port) ports.get(i - 1)).getName();
		}
		portCombo.setItems(items);
		new Label(settingsTab, SWT.NONE).setText(resources.getString("baudrate"));
		baudrateCombo = new Combo(settingsTab, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		baudrateCombo.setItems(baudrateItems);
		new Label(settingsTab, SWT.NONE).setText(resources.getString("databits"));
		databitsCombo = new Combo(settingsTab, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		databitsCombo.setItems(databitsItems);
		new Label(settingsTab, SWT.NONE).setText(resources.getString("parity"));
		parityCombo = new Combo(settingsTab, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		parityCombo.setItems(parityItems);
		new Label(settingsTab, SWT.NONE).setText(resources.getString("stopbits"));
		stopbitsCombo = new Combo(settingsTab, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		stopbitsCombo.setItems(stopbitsItems);
		new Label(settingsTab, SWT.NONE).setText(resources.getString("flowcontrol"));
		flowControlCombo = new Combo(settingsTab, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		flowControlCombo.setItems(flowControlItems);
		autoConfigButton = new Button(settingsTab, SWT.CHECK);
		autoConfigButton.setText(resources.getString("auto.config"));
		autoConfigButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				// The port combo stays enabled; only the five parameter combos follow the check
				// box.
				autoConfig = autoConfigButton.getSelection();
				baudrateCombo.setEnabled(!autoConfig);
				databitsCombo.setEnabled(!autoConfig);
				flowControlCombo.setEnabled(!autoConfig);
				parityCombo.setEnabled(!autoConfig);
				stopbitsCombo.setEnabled(!autoConfig);
			}
		});
		return settingsTab;
	}

	/**
	 * Linear search returning the first matching index, or 0 when the value is absent, so an
	 * unknown code selects the first entry: databits 9 selects the "5" item.
	 */
	private static int indexOfValue(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value)
				return i;
		}
		return 0;
	}

	public RS232Port getPort() {
		return port;
	}

	public int getBaudrate() {
		return baudrate;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public int getDatabits() {
		return databits;
	}

	public int getFlowControl() {
		return flowControl;
	}

	public int getParity() {
		return parity;
	}

	public int getStopbits() {
		return stopbits;
	}

	public boolean isAutoConfig() {
		return autoConfig;
	}

	/**
	 * Loads the given settings into both the fields and the widgets, then shows the window and
	 * returns its return code once it closes.
	 */
	public int open(RS232Port port, boolean autoConfig, int baudrate,
			int databits, int stopbits, int parity, int flowControl) {
		this.autoConfig = autoConfig;
		autoConfigButton.setSelection(this.autoConfig);
		this.port = port;
		// indexOf gives -1 for a null or unlisted port, so the +1 lands on the NONE entry; the
		// port at list position 2 selects entry 3.
		int index = ports.indexOf(port) + 1;
		portCombo.select(index);
		this.baudrate = baudrate;
		int idx = baudrateCombo.indexOf(String.valueOf(baudrate));
		if (idx >= 0) {
			baudrateCombo.select(idx);
		} else {
			// An unlisted baud rate such as 1200 selects the first entry and the field becomes
			// 2400, so Cancel reports the rate the combo shows.
			baudrateCombo.select(0);
			this.baudrate = Integer.parseInt(baudrateCombo.getItem(0));
		}
		// Parameter combos are disabled while auto-config is on, matching what the check box
		// listener does.
		baudrateCombo.setEnabled(!this.autoConfig);
		this.databits = databits;
		idx = indexOfValue(databitsValues, databits);
		databitsCombo.select(idx);
		databitsCombo.setEnabled(!this.autoConfig);
		this.stopbits = stopbits;
		idx = indexOfValue(stopbitsValues, stopbits);
		stopbitsCombo.select(idx);
		stopbitsCombo.setEnabled(!this.autoConfig);
		this.parity = parity;
		idx = indexOfValue(parityValues, parity);
		parityCombo.select(idx);
		parityCombo.setEnabled(!this.autoConfig);
		this.flowControl = flowControl;
		idx = indexOfValue(flowControlValues, flowControl);
		flowControlCombo.select(idx);
		flowControlCombo.setEnabled(!this.autoConfig);
		return open();
	}

}
