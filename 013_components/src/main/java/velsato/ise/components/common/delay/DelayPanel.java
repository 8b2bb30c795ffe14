/*
 * A borderless, always-on-top tool window edits one power flag and two delays, one for each
 * direction, held in a Properties object under the keys "power", "delay.AtoB" and "delay.BtoA".
 * The constructor reads the current values from those properties, falling back to the given
 * defaults, and builds a checkbox and two integer choosers inside one group. Each widget change
 * writes its value back into the properties and then notifies the registered selection listeners.
 * The window is shown with open, hides itself when the mouse moves off it, and is destroyed with
 * close.
 */
package velsato.ise.components.common.delay;

import java.util.ArrayList;
import java.util.List;

import velsato.framework.widgets.inputfields.IntegerNumberChooser;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class DelayPanel {
	private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.components.common");

	private Properties						m_properties;

	private List<SelectionListener> 		m_selectionListeners;

	public static final int MIN_DELAY = 0;
	/**
	 * Both choosers are limited to MIN_DELAY..MAX_DELAY, and the change handlers clamp to the same
	 * range before storing, so an entry of 70000 would be stored as 65535.
	 */
	public static final int MAX_DELAY = 65535;
	private static final int WIDTH = 250;
	private static final int HEIGHT = 118;

	// shell
	private Shell							m_shell;

	// composite
	private Composite					 	m_composite;

	// properties group
	private Group						 	m_mainGroup;

	// power choice
	private Label						 	m_powerLabel;
	private Button							m_powerChooser;

	// desired AtoB delay
	private Label						 	m_delayAtoBLabel;
	private IntegerNumberChooser 			m_delayAtoBChooser;

	// desired BtoA delay
	private Label						 	m_delayBtoALabel;
	private IntegerNumberChooser 			m_delayBtoAChooser;

	public DelayPanel(boolean defaultPower, int defaultDelayAtoB, int defaultDelayBtoA, Properties properties) {
		this.m_selectionListeners = new ArrayList<SelectionListener>();

		m_properties = properties;

		// create the shell
		m_shell = new Shell(SWT.ON_TOP | SWT.TOOL | SWT.NO_TRIM);
		// The size is fixed, so the group and its rows must fit in 250 by 118 pixels.
		m_shell.setSize(WIDTH, HEIGHT);
		m_shell.setLayout(new FillLayout());

		// create the composite
		m_composite = new Composite(m_shell, SWT.NONE);
		GridLayout layout = new GridLayout(1 , false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		m_composite.setLayout(layout);

		// Stored properties take priority over the constructor defaults, and these values only set
		// the initial widget state.
		int delayAtoB = m_properties.getInt("delay.AtoB", defaultDelayAtoB);
		int delayBtoA = m_properties.getInt("delay.BtoA", defaultDelayBtoA);
		boolean power = m_properties.getBoolean("power", defaultPower);

		// creating properties group
		m_mainGroup = new Group(m_composite, SWT.NONE);
		m_mainGroup.setText(resourceBundle.getString("delay.properties"));
		m_mainGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		m_mainGroup.setLayout(new GridLayout(2, false));

		// power chooser
		m_powerLabel = new Label(m_mainGroup, SWT.NONE);
		m_powerLabel.setText(resourceBundle.getString("delay.power"));
		m_powerLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		m_powerChooser = new Button(m_mainGroup, SWT.CHECK);
		m_powerChooser.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		m_powerChooser.setSelection(power);

		// delay chooser AtoB
		m_delayAtoBLabel = new Label(m_mainGroup, SWT.NONE);
		m_delayAtoBLabel.setText(resourceBundle.getString("delay.AtoB"));

		m_delayAtoBChooser = new IntegerNumberChooser(m_mainGroup, SWT.NONE);
		m_delayAtoBChooser.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		m_delayAtoBChooser.setMaxDigits(0);
		m_delayAtoBChooser.setMinimum(MIN_DELAY);
		m_delayAtoBChooser.setMaximum(MAX_DELAY);
		m_delayAtoBChooser.setSelection(delayAtoB);

		m_delayAtoBChooser.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				// The chooser value is cast to int and clamped before it is written, so an entry
				// of -5 is stored as 0.
				int delayAtoB = (int)m_delayAtoBChooser.getSelection();

				delayAtoB = Math.max(delayAtoB , MIN_DELAY);
				delayAtoB = Math.min(delayAtoB , MAX_DELAY);

				m_properties.putInt("delay.AtoB", delayAtoB);

				// The property is written before listeners are told, so a listener that reads the
				// properties sees the new value.
				fireSelectionListener();
			}
		});

		// delay chooser BtoA
		m_delayBtoALabel = new Label(m_mainGroup, SWT.NONE);
		m_delayBtoALabel.setText(resourceBundle.getString("delay.BtoA"));

		m_delayBtoAChooser = new IntegerNumberChooser(m_mainGroup, SWT.NONE);
		m_delayBtoAChooser.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		m_delayBtoAChooser.setMaxDigits(0);
		m_delayBtoAChooser.setMinimum(MIN_DELAY);
		m_delayBtoAChooser.setMaximum(MAX_DELAY);
		m_delayBtoAChooser.setSelection(delayBtoA);

		m_delayBtoAChooser.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				int delayBtoA = (int)m_delayBtoAChooser.getSelection();

				delayBtoA = Math.max(delayBtoA , MIN_DELAY);
				delayBtoA = Math.min(delayBtoA , MAX_DELAY);

				m_properties.putInt("delay.BtoA", delayBtoA);

				fireSelectionListener();
			}
		});

		m_powerChooser.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				boolean power = m_powerChooser.getSelection();

				// The checkbox state goes into the properties at once, with no range check.
				m_properties.putBoolean("power", power);
				fireSelectionListener();
			}
		});

		// add the mouse track listener
		MouseTrackAdapter mouseExit = new MouseTrackAdapter() {

			// The window is hidden rather than disposed, so a later call to open can show it
			// again.
			public void mouseExit(MouseEvent e) {
				if (!isOnShell(e.widget)) {
					if ((m_shell != null) && (!m_shell.isDisposed()))
						m_shell.setVisible(false);
				}
			}
		};

		// Exit events fire for each control separately, so every child gets the handler, and
		// isOnShell keeps the window open while the pointer only moves between its children.
		m_composite.addMouseTrackListener(mouseExit);

		m_mainGroup.addMouseTrackListener(mouseExit);
		m_powerLabel.addMouseTrackListener(mouseExit);
		m_powerChooser.addMouseTrackListener(mouseExit);
		m_delayAtoBLabel.addMouseTrackListener(mouseExit);
		m_delayAtoBChooser.addMouseTrackListener(mouseExit);
		m_delayBtoALabel.addMouseTrackListener(mouseExit);
		m_delayBtoAChooser.addMouseTrackListener(mouseExit);
	}

	/**
	 * Only the composite is disposed here, and the shell stays alive until close is called.
	 */
	public void dispose() {
		if ((m_composite != null) && (!m_composite.isDisposed()))
			m_composite.dispose();
	}

	/**
	 * A listener that is already registered is not added again, so it is notified once per change.
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (!this.m_selectionListeners.contains(listener))
			this.m_selectionListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		this.m_selectionListeners.remove(listener);
	}

	/**
	 * Listeners receive a null event, so they must read the new values from the properties rather
	 * than from the event.
	 */
	private void fireSelectionListener() {
		SelectionListener listener = null;
		for (int i = 0; i < this.m_selectionListeners.size(); i++) {
			listener = this.m_selectionListeners.get(i);
			listener.widgetSelected(null);
		}
	}

	public void close() {
		m_shell.dispose();
	}

	private boolean isOnShell(Widget item) {
		// get the widget which is under the cursor
		Control control = Display.getDefault().getCursorControl();

		// The loop walks up from the control under the cursor and returns true as soon as it
		// reaches this shell, so any nested widget counts as inside the window.
		while (control != null) {
			if (control == this.m_shell)
				return true;

			control = control.getParent();
		}

		if (item == control)
			return false;

		boolean onShell = true;
		onShell = ((control != this.m_composite) && (control != this.m_mainGroup) && (control != this.m_powerLabel) &&
				   (control != this.m_powerChooser) && (control != this.m_delayAtoBLabel) && (control != this.m_delayAtoBChooser) &&
				   (control != this.m_delayBtoALabel) && (control != this.m_delayBtoAChooser));

		return !(onShell);
	}

	public void open(int x, int y) {
		// The window is placed 50 pixels left of and 20 pixels above the given point, so open(300,
		// 200) puts its top-left corner at (250, 180) and the pointer starts inside it.
		m_shell.setLocation(x - 50, y - 20);
		m_shell.open();
	}
}
