package velsato.ise.components.common.signalswitch;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;

/**
 * The signal switch connection can be used to control the signal passing
 * between two entities (signal direction: entity one -> (switch) -> entity two
 * 
 */
public class SignalSwitchConnection extends AbstractModelEntity implements
		ISignalReceiver, ISignalSender {

	// m_connection is the connection over which the signals continue to be
	// passed on
	private SignalSwitchConnection m_connection;

	// m_open is a switch
	private boolean m_open;

	// m_currentSignal holds the currently selected signal
	private ISignal m_currentSignal;

	// queued signals which are received before the connection param is set
	// (described above) are stored in this list.
	private List<ISignal> m_queuedSignals;

	/**
	 * Creates a new SignalSwitch connection
	 */
	public SignalSwitchConnection() {
		super("SignalSwitch Connection");
		this.m_queuedSignals = new ArrayList<ISignal>();
	}

	public void setConnection(SignalSwitchConnection connection) {
		this.m_connection = connection;
	}

	/**
	 * Sets the switch of this connection
	 * 
	 * @param open
	 *            true to set the switch on, false else
	 */
	public void setOpen(boolean open) {
		this.m_open = open;
	}

	public void dispose() {
	}

	public void init() {
	}

	public void receiveError(NetStateMessage error) {
	}

	public void setProperty(String key, String value) {
	}

	/**
	 * Receives a signal. If the switch is set on, the signal gets resend. If
	 * the switch is set off, the signal is not passed on
	 * 
	 * @param signal
	 *            the signal to pass on
	 */
	public void receiveSignal(ISignal signal) {
		if (signal == null)
			return;

		// Without a connection, signals are queued regardless of the switch. Once connected, a
		// closed switch drops the signal without queuing it.
		if (m_connection != null) {
			if (m_open) {
				// The signal is forwarded synchronously on the caller's thread.
				m_connection.sendSignal(signal);
			}
		} else {
			m_queuedSignals.add(signal);
		}
	}

	/**
	 * With no connection, the replayed signals are queued again. The switch state at replay time
	 * decides which queued signals pass.
	 */
	public void processQueuedSignals() {
		List<ISignal> signals = new ArrayList<ISignal>(m_queuedSignals);
		m_queuedSignals.clear();
		for (ISignal signal : signals) {
			receiveSignal(signal);
		}
	}

	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	public void sendSignal(ISignal signal) {
		// The same signal object sent twice in a row goes out only once. Nothing is sent while
		// m_net is null.
		if ((m_net != null) && (m_currentSignal != signal)) {
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}
}
