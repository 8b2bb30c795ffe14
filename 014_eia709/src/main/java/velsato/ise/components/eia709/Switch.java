package velsato.ise.components.eia709;

import java.io.IOException;

import velsato.ise.framework.comm.eia709.AbstractEia709Device;
import velsato.ise.framework.comm.eia709.Eia709Address;
import velsato.ise.framework.comm.eia709.Eia709Node;
import velsato.ise.framework.comm.eia709.NetworkVariableEvent;
import velsato.ise.framework.comm.eia709.nv.Eia709NetworkVariableSwitch;
import velsato.ise.framework.widgets.LightSwitchWidget;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A Eia709Switch.
 */
public class Switch extends AbstractEia709Device {

	// the Eia709Node
	private Eia709Node m_node;

	// the nvi used as switch state
	private Eia709NetworkVariableSwitch m_nviState;

	// the nvo used as switch state
	private Eia709NetworkVariableSwitch m_nvoSwitch;

	// and the LC-elements this is composed of
	private LightSwitchWidget m_switch;

	private static final int WIDTH = 80;

	private static final int HEIGHT = 80;

	/**
	 * Creates a new IseEia709Switch.
	 */
	public Switch() {
		super("Eia709 Swicth");
	}

	/**
	 * @see velsato.ise.framework.comm.eia709.AbstractEia709Device#bind()
	 */
	public void bind() {
		// Selector 1000 pairs this output with the Lamp input, and 1001 pairs this input with the
		// Lamp output, so both classes must change together. configure must run first, since it
		// creates both variables.
		m_nvoSwitch.setSelector(1000);
		m_nviState.setSelector(1001);
		Eia709Address addr = Eia709Address.createAddressType0(m_node, m_subnet);
		// Only the output is addressed; state updates reach the input through its selector.
		m_nvoSwitch.setAddress(addr);

	}

	/**
	 * @see velsato.ise.framework.comm.eia709.AbstractEia709Device#configure(velsato.ise.framework.comm.eia709.Eia709Node)
	 */
	public void configure(Eia709Node node) {
		m_node = node;
		m_nvoSwitch = new Eia709NetworkVariableSwitch(m_node, "nvoSwitch", 0,
				"This network variable acts as a lamp switch.");
		m_nviState = new Eia709NetworkVariableSwitch(m_node, "nviState", 2048,
				"This network variable acts as lamp status");
		// Only the input has a listener, and networkVariableChanged leaves the widget as it is
		// when an update arrives.
		m_nviState.setListener(this);

	}

	/**
	 * Disposes this switch.
	 * 
	 * @see velsato.ise.framework.comm.AbstractLocalLcDevice#dispose()
	 */
	public void dispose() {
		if ((m_switch != null) && !m_switch.isDisposed()) {
			m_switch.dispose();
		}
	}

	/**
	 * Creates the switch widget inside the given parent.
	 * 
	 * @see velsato.ise.framework.comm.AbstractLocalLcDevice#getContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control getContents(Composite parent) {
		m_switch = new LightSwitchWidget(parent);
		m_switch.setLocation(0, 0);
		m_switch.setSize(WIDTH, HEIGHT);
		m_switch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					// If sending fails, the widget is put back to its previous position.
					sendState(m_switch.getSelection());
				} catch (IOException exc) {
					m_switch.setSelection(!m_switch.getSelection());
				}
			}
		});
		return m_switch;
	}

	/**
	 * Does nothing.
	 * 
	 * @see velsato.ise.framework.comm.eia709.NetworkVariableListener#networkVariableChanged(NetworkVariableEvent)
	 */
	public void networkVariableChanged(NetworkVariableEvent event) {
	}

	/**
	 * Sends the new state over the network.
	 * 
	 * @param on
	 *            true if the switch is on, false if it is not.
	 */
	private void sendState(boolean on) throws IOException {
		// Before configure there is no output variable, so toggling changes only the widget.
		if (m_nvoSwitch != null) {
			if (on) {
				// On sends state 1 with intensity 100.0; off sends state 0 alone, with no
				// intensity given.
				m_nvoSwitch.setState(1, 100.0F);
			} else {
				m_nvoSwitch.setState(0);
			}
		}
	}
}
