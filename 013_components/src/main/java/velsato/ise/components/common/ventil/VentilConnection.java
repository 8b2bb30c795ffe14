/*
 * Works as a valve between nets. A received signal is forwarded to the paired connection only
 * while the valve is open, and is dropped while it is closed. Before any pairing exists, received
 * signals are queued until processQueuedSignals replays them. sendSignal publishes onto this
 * entity's own net.
 */
package velsato.ise.components.common.ventil;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;

public class VentilConnection extends AbstractModelEntity implements ISignalReceiver, ISignalSender {

	private ISignal m_currentSignal;

	private VentilConnection  m_connection;
	
	private List<ISignal> m_queuedSignals = new ArrayList<ISignal>();
	
	private boolean m_open;
	
	public VentilConnection() {
		super("Ventil Connection");
	}

	public void setConnection(VentilConnection connection) {
		m_connection = connection;
	}
	
	public void setOpen(boolean open) {
		m_open = open;
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public void init() {
	}

	@Override
	public void receiveError(NetStateMessage error) {
	}

	@Override
	public void setProperty(String key, String value) {
	}

	@Override
	public void receiveSignal(ISignal signal) {
		if(signal != null) {
			if(m_connection != null) {
				// When paired but closed, the signal is discarded rather than queued.
				if(m_open) {
					m_connection.sendSignal(signal);
				}
			}
			else {
				m_queuedSignals.add(signal);
			}
		}
	}

	public void processQueuedSignals() {
		// The queue is copied and cleared first because receiveSignal re-adds a signal when there
		// is still no connection, and adding to the list being iterated would throw
		// ConcurrentModificationException.
		List<ISignal> signals = new ArrayList<ISignal>(m_queuedSignals);
		m_queuedSignals.clear();
		for(ISignal signal : signals) {
			receiveSignal(signal);
		}
	}
	
	
	@Override
	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	@Override
	public void sendSignal(ISignal signal) {
		// This is an identity check, so the same signal instance sent twice goes out once. Without
		// a net, nothing is recorded.
		if(m_net != null && m_currentSignal != signal) {
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}

}
