/*
 * Works like the two-connection switch but drives two independent pairs, A–B and C–D, with one
 * shared open state. init resolves all four ids in order and links A with B and C with D, then
 * applies m_enabled to each. m_enabled is read from the workspace properties only in getContents,
 * so init applies whatever value it holds at that time. A click flips the state, and checkOptions
 * sets the image, opens or closes every resolved connection, and stores the state under ENABLED.
 */
package velsato.ise.components.common;

import velsato.ise.components.common.signalswitch.SignalSwitchConnection;
import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * SignalSwitch_2, toggle the connection properties of this switch.
 */
public class SignalSwitch_2 extends AbstractViewEntity {
	//
	// Class Attributes
	//
	/** The image loader. */
	private static ImageLoader imageLoader = ImageLoaderFactory
			.getImageLoader("velsato.ise.components.common");
	//
	// Constants
	//
	/** Property <code>CONNECTION_A</code> */
	private static final String PROPERTY_CONNECTION_A = "CONNECTION_A";
	/** Property <code>CONNECTION_B</code> */
	private static final String PROPERTY_CONNECTION_B = "CONNECTION_B";
	/** Property <code>CONNECTION_C</code> */
	private static final String PROPERTY_CONNECTION_C = "CONNECTION_C";
	/** Property <code>CONNECTION_D</code> */
	private static final String PROPERTY_CONNECTION_D = "CONNECTION_D";
	/** Property <code>ENABLED</code> */
	private static final String PROPERTY_ENABLED = "ENABLED";
	/** Default Width */
	private static final int WIDTH = 40;
	/** Default Height */
	private static final int HEIGHT = 40;
	//
	// Attribute
	//
	/** Ids of the connected entities. */
	private String m_connectionA_id;
	/**
	 * Id of the B-side connection, stored by setProperty and looked up in init.
	 */
	private String m_connectionB_id;
	/**
	 * C and D form a second pair, separate from A and B but switched together with them.
	 */
	private String m_connectionC_id;
	private String m_connectionD_id;
	/**
	 * The four connection fields stay null when their lookup fails; checkOptions skips any null
	 * one.
	 */
	private SignalSwitchConnection m_connectionA;
	private SignalSwitchConnection m_connectionB;
	private SignalSwitchConnection m_connectionC;
	private SignalSwitchConnection m_connectionD;
	/** The image if the switch is enabled. */
	private Image m_imageEnabled;
	/** The image if the switch is disabled. */
	private Image m_imageDisabled;
	/** The composite. */
	private Composite m_composite;
	/** The properties. */
	private Properties m_properties;
	/** The default enabled state. Property ENABLED="true|false" */
	private boolean m_defaultEnabled;
	/**
	 * One state for all four connections, read in getContents and flipped on each click.
	 */
	private boolean m_enabled;

	/**
	 * Create a new entity.
	 */
	public SignalSwitch_2() {
		super("SignalSwitch_2");
	}
	
	/**
	 * Stops at the first failed lookup. If C is missing, for example, A and B are resolved but
	 * never paired, D stays null, and no queued signals are processed.
	 */
	public void init() {
		IEntity entity = m_context.getEntity(m_connectionA_id);
		if ((entity != null) && (entity instanceof SignalSwitchConnection)) {
			m_connectionA = (SignalSwitchConnection) entity;
		} else {
			System.err.println("ERROR - " + this + " - " + "SignalSwitchConnection(A) not found!");
			return;
		}
		entity = m_context.getEntity(m_connectionB_id);
		if ((entity != null) && (entity instanceof SignalSwitchConnection)) {
			m_connectionB = (SignalSwitchConnection) entity;
		} else {
			System.err.println("ERROR - " + this + " - " + "SignalSwitchConnection(B) not found!");
			return;
		}
		entity = m_context.getEntity(m_connectionC_id);
		if ((entity != null) && (entity instanceof SignalSwitchConnection)) {
			m_connectionC = (SignalSwitchConnection) entity;
		} else {
			System.err.println("ERROR - " + this + " - " + "SignalSwitchConnection(C) not found!");
			return;
		}
		entity = m_context.getEntity(m_connectionD_id);
		if ((entity != null) && (entity instanceof SignalSwitchConnection)) {
			m_connectionD = (SignalSwitchConnection) entity;
		} else {
			System.err.println("ERROR - " + this + " - " + "SignalSwitchConnection(D) not found!");
			return;
		}
		// A is linked only to B and C only to D; no signal path is set up between the pairs.
		m_connectionA.setConnection(m_connectionB);
		m_connectionB.setConnection(m_connectionA);
		m_connectionC.setConnection(m_connectionD);
		m_connectionD.setConnection(m_connectionC);
		// All four connections take the same open state.
		m_connectionA.setOpen(m_enabled);
		m_connectionB.setOpen(m_enabled);
		m_connectionC.setOpen(m_enabled);
		m_connectionD.setOpen(m_enabled);
		// Runs after both pairs are linked and opened or closed.
		m_connectionA.processQueuedSignals();
		m_connectionB.processQueuedSignals();
		m_connectionC.processQueuedSignals();
		m_connectionD.processQueuedSignals();
	}
	
	/**
	 * Disposes the composite and both images, skipping any that were never created or are already
	 * disposed.
	 */
	public void dispose() {
		if ((m_composite != null) && (!m_composite.isDisposed())) {
			m_composite.dispose();
		}
		if ((m_imageEnabled != null) && (!m_imageEnabled.isDisposed())) {
			m_imageEnabled.dispose();
		}
		if ((m_imageDisabled != null) && (!m_imageDisabled.isDisposed())) {
			m_imageDisabled.dispose();
		}
	}
	
	public Control getContents(Composite parent) {
		m_composite = new Composite(parent, SWT.NONE);
		m_composite.setSize(WIDTH, HEIGHT);
		m_imageEnabled = imageLoader.getImage("signalswitch_enabled.png");
		m_imageDisabled = imageLoader.getImage("signalswitch_disabled.png");
		m_properties = m_context.getWorkspaceProperties();
		// A stored value wins over the ENABLED default from setProperty.
		m_enabled = m_properties.getBoolean(PROPERTY_ENABLED, m_defaultEnabled);
		// Toggle the switch on click
		m_composite.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				m_enabled = !m_enabled;
				checkOptions();
			}
		});
		// Shows the initial image, pushes the state to any resolved connections, and stores it.
		checkOptions();
		return m_composite;
	}

	/**
	 * Check the options.
	 */
	private void checkOptions() {
		// Needs getContents to have run first, since m_composite and m_properties are set only
		// there.
		if (m_enabled) {
			m_composite.setBackgroundImage(m_imageEnabled);
		} else {
			m_composite.setBackgroundImage(m_imageDisabled);
		}
		if (m_connectionA != null) {
			m_connectionA.setOpen(m_enabled);
		}
		if (m_connectionB != null) {
			m_connectionB.setOpen(m_enabled);
		}
		if (m_connectionC != null) {
			m_connectionC.setOpen(m_enabled);
		}
		if (m_connectionD != null) {
			m_connectionD.setOpen(m_enabled);
		}
		// Persists the state so the next getContents starts from it.
		m_properties.putBoolean(PROPERTY_ENABLED, m_enabled);
	}
	
	public void receiveError(NetStateMessage error) {
	}
	
	/**
	 * Unknown keys are ignored; any ENABLED value other than "true" (any case) gives false.
	 */
	public void setProperty(String key, String value) {
		if (key.equals(PROPERTY_CONNECTION_A)) {
			m_connectionA_id = value;
		} else if (key.equals(PROPERTY_CONNECTION_B)) {
			m_connectionB_id = value;
		} else if (key.equals(PROPERTY_CONNECTION_C)) {
			m_connectionC_id = value;
		} else if (key.equals(PROPERTY_CONNECTION_D)) {
			m_connectionD_id = value;
		} else if (key.equals(PROPERTY_ENABLED)) {
			m_defaultEnabled = Boolean.parseBoolean(value);
		}
	}

}
