/*
 * Pairs two DelayConnection entities, found by the ids given through setProperty, and applies a
 * shared power flag and a separate delay for each direction to them. setProperty has to run before
 * init, because init resolves the stored ids. init then links the pair, pushes the workspace
 * settings through checkOptions, and registers listeners that show each connection's delay on the
 * DelayWidget. getContents builds that widget and a DelayPanel that opens on mouse hover. A
 * selection on the panel calls checkOptions again, so the connections pick up the current
 * workspace properties.
 */
package velsato.ise.components.common;

import velsato.ise.components.common.delay.DelayConnection;
import velsato.ise.components.common.delay.DelayPanel;
import velsato.ise.components.common.delay.IDelayConnectionDataListener;
import velsato.ise.components.common.widgets.DelayWidget;
import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Device to delay the transfer of signals.
 */
public class Delay extends AbstractViewEntity {
	//
	// Constant
	//
	/** Property <code>CONNECTION_A</code> */
	private static final String PROPERTY_CONNECTION_A = "CONNECTION_A";
	/** Property <code>CONNECTION_B</code> */
	private static final String PROPERTY_CONNECTION_B = "CONNECTION_B";
	/** Property <code>DEFAULTPOWER</code> */
	private static final String PROPERTY_DEFAULT_POWER = "DEFAULTPOWER";
	/** Property <code>DEFAULTDELAYATOB</code> */
	private static final String PROPERTY_DEFAULT_DELAY_A_TO_B = "DEFAULTDELAYATOB";
	/** Property <code>DEFAULTDELAYBTOA</code> */
	private static final String PROPERTY_DEFAULT_DELAY_B_TO_A = "DEFAULTDELAYBTOA";
	/** Default Width */
	private static final int WIDTH = 40;
	/** Default Height */
	private static final int HEIGHT = 40;
	//
	// Attributes - Properties
	//
	/** Ids of the connected entities. */
	private String m_connectionA_id;
	/**
	 * Id of the B-side connection, stored by setProperty and looked up in init.
	 */
	private String m_connectionB_id;
	/**
	 * Set by init; stays null when the lookup fails, which the panel listener checks before
	 * calling checkOptions.
	 */
	private DelayConnection m_connectionA;
	private DelayConnection m_connectionB;
	/** The view panel which will be opened. */
	protected DelayPanel m_panel;
	/** The DelayWidget. */
	protected DelayWidget m_delay;
	/** The image. */
	protected Image m_image;
	/** The default power value. */
	private boolean m_defaultPower;
	/** The default delay from A to B. */
	private int m_defaultDelayAtoB;
	/** The default delay from B to A. */
	private int m_defaultDelayBtoA;

	/**
	 * Create a new entity.
	 */
	public Delay() {
		super("Delay");
	}
	
	/**
	 * Resolves A and then B, and returns at the first failed lookup, so pairing, options and
	 * listeners are all skipped. If only B is missing, m_connectionA is still set.
	 */
	public void init() {
		IEntity entity = m_context.getEntity(m_connectionA_id);
		if ((entity != null) && (entity instanceof DelayConnection)) {
			m_connectionA = (DelayConnection) entity;
		} else {
			System.err.println("ERROR - " + this + " - " + "DelayConnection(A) not found!");
			return;
		}
		entity = m_context.getEntity(m_connectionB_id);
		if ((entity != null) && (entity instanceof DelayConnection)) {
			m_connectionB = (DelayConnection) entity;
		} else {
			System.err.println("ERROR - " + this + " - " + "DelayConnection(B) not found!");
			return;
		}
		// Each side keeps a reference to the other, making the pair two-way.
		m_connectionA.setConnection(m_connectionB);
		m_connectionB.setConnection(m_connectionA);
		// Power and delays are applied before the listeners are added and before the queued
		// signals are processed.
		checkOptions();
		m_connectionA.addDataListener(new IDelayConnectionDataListener() {
			@Override
			public void dataStored() {
				// A's listener feeds the A-to-B display and B's listener feeds the B-to-A display,
				// each with that connection's current delay.
				m_delay.putAtoB(m_connectionA.getDelay());
			}
		});
		m_connectionB.addDataListener(new IDelayConnectionDataListener() {
			@Override
			public void dataStored() {
				m_delay.putBtoA(m_connectionB.getDelay());
			}
		});
		// Runs last, after pairing, settings and listeners are in place.
		m_connectionA.processQueuedSignals();
		m_connectionB.processQueuedSignals();
	}
	
	/**
	 * Only the widget is disposed here; the panel goes with it through the canvas dispose listener
	 * in getContents.
	 */
	public void dispose() {
		if ((m_delay != null) && (!m_delay.isDisposed())) {
			m_delay.dispose();
		}
	}
	
	public Control getContents(Composite parent) {
		m_delay = new DelayWidget(parent);
		m_delay.setLocation(0, 0);
		m_delay.setSize(WIDTH, HEIGHT);
		// Panel
		Properties properties = m_context.getWorkspaceProperties();
		// The panel gets the three DEFAULT* values and the same workspace Properties object that
		// checkOptions reads.
		m_panel = new DelayPanel(m_defaultPower, m_defaultDelayAtoB,
				m_defaultDelayBtoA, properties);
		// Check Conditions
		m_panel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Unset when init found no connection for an id.
				if ((m_connectionA != null) && (m_connectionB != null))
					checkOptions();
			}
		});
		// Open the panel at the widget's position when hovering
		m_delay.getCanvas().addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event event) {
				if (m_panel != null) {
					// Maps the widget's own (0,0) into display coordinates, since the target is
					// null, so the panel opens at the widget's screen position.
					Point location = Display.getDefault().map(m_delay, null, 0, 0);
					m_panel.open(location.x, location.y);
				}
			}
		});
		// Ties the panel's lifetime to the widget canvas.
		m_delay.getCanvas().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if (m_panel != null) {
					m_panel.dispose();
				}
			}
		});
		return m_delay;
	}
	
    /**
     * Check the options.
     */
    private void checkOptions() {
    	// Reads the keys "power", "delay.AtoB" and "delay.BtoA", not the PROPERTY_* names, and
    	// falls back to the defaults. For example, with no stored "delay.AtoB" and
    	// DEFAULTDELAYATOB set to "250", A gets delay 250. Both connections must be non-null.
    	Properties properties = m_context.getWorkspaceProperties();
    	boolean power = properties.getBoolean("power", m_defaultPower);
    	m_connectionA.setPower(power);
    	m_connectionB.setPower(power);
    	int delayAtoB = properties.getInt("delay.AtoB", m_defaultDelayAtoB);
    	// A carries the A-to-B delay and B the B-to-A delay; power is shared by both.
    	m_connectionA.setDelay(delayAtoB);
    	int delayBtoA = properties.getInt("delay.BtoA", m_defaultDelayBtoA);
    	m_connectionB.setDelay(delayBtoA);
    }
	
	public void receiveError(NetStateMessage error) {
	}
	
	/**
	 * Unknown keys are ignored. Boolean.parseBoolean yields false for anything but "true" in any
	 * case, and Integer.parseInt throws NumberFormatException on non-numeric text.
	 */
	public void setProperty(String key, String value) {
		if (key.equals(PROPERTY_CONNECTION_A)) {
			m_connectionA_id = value;
		} else if (key.equals(PROPERTY_CONNECTION_B)) {
			m_connectionB_id = value;
		} else if (key.equals(PROPERTY_DEFAULT_POWER)) {
			m_defaultPower = Boolean.parseBoolean(value);
		} else if (key.equals(PROPERTY_DEFAULT_DELAY_A_TO_B)) {
			m_defaultDelayAtoB = Integer.parseInt(value);
		} else if (key.equals(PROPERTY_DEFAULT_DELAY_B_TO_A)) {
			m_defaultDelayBtoA = Integer.parseInt(value);
		}
	}

}
