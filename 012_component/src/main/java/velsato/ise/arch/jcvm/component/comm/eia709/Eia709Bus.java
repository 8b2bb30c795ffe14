/*
 * Carries EIA-709 signals between the net and a polling consumer. receiveSignal queues each
 * non-null signal and wakes waiting threads; poll blocks until a signal is queued or cleanUp stops
 * the bus, then returns the oldest signal as a map. Outgoing messages with code 1 become NV
 * signals that are sent to the net, and both directions record the latest signal as the current
 * one.
 */
package velsato.ise.arch.jcvm.component.comm.eia709;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import velsato.ise.framework.comm.eia709.IEia709Bus;
import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.eia709.Eia709NvSignal;
import velsato.ise.framework.signal.eia709.Eia709Signal;

public class Eia709Bus extends AbstractModelEntity implements IEia709Bus, ISignalReceiver, ISignalSender {

	private Eia709Signal m_currentSignal;
	private List<Eia709Signal> m_incomingSignals;
	private boolean m_running = true;

	public Eia709Bus() {
		super("Eia709Bus");
		m_incomingSignals = new Vector<Eia709Signal>(10);
	}

	public void dispose() {
	}

	public void cleanUp() {
		// The flag is set before notifyAll, so every woken poller sees it and returns null instead
		// of waiting again.
		m_running = false;
		synchronized ( this ) {
			notifyAll();
		}
	}

	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	public void init() {
	}

	/**
	 * Signals come out in arrival order. The loop re-checks after each wake-up, and the method
	 * returns null when the bus is stopped or the thread is interrupted.
	 */
	public synchronized Map<String, Object> poll() {
		try {
			while ( m_running && ( m_incomingSignals.size() == 0 ) )
				this.wait();
			if ( !m_running )
				return null;
			Eia709Signal signal = m_incomingSignals.remove(0);
			return signal.toMap();
		} catch ( InterruptedException _e ) {
			return null;
		}
	}

	public void receiveError( NetStateMessage _msg ) {
	}

	public void receiveSignal( ISignal _signal ) {
		// This assignment runs before the null check, so a null signal clears the current signal
		// but is not queued.
		m_currentSignal = (Eia709Signal) _signal;
		if ( _signal != null ) {
			synchronized ( this ) {
				m_incomingSignals.add((Eia709Signal) _signal);
				notifyAll();
			}
		}
	}

	public void sendMessage( Map _message ) {
		// The map must hold an Integer under "code". Any value other than 1 falls through the
		// switch and sends nothing.
		int code = ((Integer) _message.get("code")).intValue();
		switch ( code ) {
		case 1: {
			sendSignal(new Eia709NvSignal(_message));
			break;
		}
		}
	}

	public void sendSignal( ISignal _signal ) {
		m_currentSignal = (Eia709Signal) _signal;
		m_net.sendSignal(_signal, this);
	}

	public void setProperty( String _key, String _value ) {
	}
}
