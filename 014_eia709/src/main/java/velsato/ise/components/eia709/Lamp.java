/*
 * Simulates a network lamp: configure creates an input switch variable, which reports changes to
 * this object, and an output state variable. bind then gives both selectors and addresses the
 * output, and getContents builds the widget. Each input change is echoed to the output and shown
 * as full or zero brightness, so configure must run before bind, and getContents before any change
 * arrives.
 */
package velsato.ise.components.eia709;

import java.io.IOException;

import velsato.ise.framework.comm.eia709.AbstractEia709Device;
import velsato.ise.framework.comm.eia709.Eia709Address;
import velsato.ise.framework.comm.eia709.Eia709Node;
import velsato.ise.framework.comm.eia709.NetworkVariableEvent;
import velsato.ise.framework.comm.eia709.nv.Eia709NetworkVariableSwitch;
import velsato.ise.framework.widgets.LampWidget;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This is a LON Lamp which supports the Switch network variable.
 */
public class Lamp extends AbstractEia709Device {

	/**
	 * Input variable; configure registers this object as its listener, so its changes reach
	 * networkVariableChanged.
	 */
	private Eia709NetworkVariableSwitch m_nviSwitch;
	private Eia709NetworkVariableSwitch m_nvoState;

	private LampWidget m_lamp;

	private static final int WIDTH = 40;

	private static final int HEIGHT = 40;

	/**
	 * Creates a new Eia709 Lamp.
	 */
	public Lamp() {
		super("Eia709 Lamp");

	}

	/**
	 * @see velsato.ise.framework.comm.eia709.AbstractEia709Device#bind()
	 */
	public void bind() {
		// Both variables are null until configure has run.
		m_nviSwitch.setSelector(1000);
		m_nvoState.setSelector(1001);
		// Only the output variable gets this address.
		Eia709Address addr = Eia709Address.createAddressType0(m_node, m_subnet);
		m_nvoState.setAddress(addr);

	}

	/**
	 * @see velsato.ise.framework.comm.eia709.AbstractEia709Device#configure(velsato.ise.framework.comm.eia709.Eia709Node)
	 */
	public void configure(Eia709Node node) {
		// Set first, because both variables are built with this node.
		m_node = node;

		m_nviSwitch = new Eia709NetworkVariableSwitch(m_node, "nviSwitch", 2048);
		m_nviSwitch.setListener(this);
		m_nvoState = new Eia709NetworkVariableSwitch(m_node, "nvoState", 0);
	}

	/**
	 * Disposes the LonLamp.
	 * 
	 * @see velsato.ise.framework.comm.AbstractLocalLcDevice#dispose()
	 */
	public void dispose() {
		// The null check covers dispose being called before getContents.
		if ((m_lamp != null) && !m_lamp.isDisposed()) {
			m_lamp.dispose();
		}
	}

	/**
	 * Returns the Control containing the LonLamp.
	 * 
	 * @see velsato.ise.framework.comm.AbstractLocalLcDevice#getContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control getContents(Composite parent) {
		m_lamp = new LampWidget(parent);
		m_lamp.setSize(WIDTH, HEIGHT);
		m_lamp.setLocation(this.m_location);
		return m_lamp;
	}

	/**
	 * Implements the Eia709NetworkVariableListener.
	 * 
	 * @see velsato.ise.framework.comm.eia709.NetworkVariableListener#networkVariableChanged(NetworkVariableEvent)
	 */
	public void networkVariableChanged(NetworkVariableEvent event) {
		try {
			// If sending this output throws IOException, the widget update below is skipped.
			m_nvoState.setState(m_nviSwitch.getState(), m_nviSwitch
					.getIntensity());
			// state 1 means the switch is on
			if (m_nviSwitch.getState() == 1) {
				// Only state 1 lights the lamp; any other state, such as 0 or 2, sets 0.
				m_lamp.setValue(255);
			} else {
				m_lamp.setValue(0);
			}
		} catch (IOException e) {
			System.out.println("something odd happened!");
		}
	}

}
