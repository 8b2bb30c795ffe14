package velsato.ise.components.common.delay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import velsato.editor.TypedProperties;
import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;

/**
 * The delay connection can be used to delay a connection for a specific time.
 * All signals which get send over this connection get stored in the time of the
 * delay. When the delay time is up, the signal is resend.
 * 
 */
public class DelayConnection extends AbstractModelEntity implements
		ISignalReceiver, ISignalSender {

	// m_connection is the connection over which the signals continue to be
	// passed on
	private DelayConnection m_connection;

	// m_delay is the time to delay the signal before it is passed on
	private int m_delay;

	// m_power is a switch
	private boolean m_power;

	// m_currentSignal holds the currently selected signal
	private ISignal m_currentSignal;

	// m_threads holds all threads which are waiting because of signal delay.
	// When disposing this connection all these threads must be interrupted
	private List<Thread> m_threads;

	// queued signals which are received before the connection param is set are
	// stored in this list.
	private List<ISignal> m_queuedSignals;

	private List<IDelayConnectionDataListener> m_dataListener;

	/**
	 * Creates a new delay connection
	 */
	public DelayConnection() {
		super("Delay Connection");
		this.m_threads = new ArrayList<Thread>();
		this.m_queuedSignals = new ArrayList<ISignal>();
		this.m_dataListener = new ArrayList<IDelayConnectionDataListener>();
	}

	public void setConnection(DelayConnection connection) {
		this.m_connection = connection;
	}

	/**
	 * Sets the delay time for this connection
	 * 
	 * @param delay
	 *            the delay time to set
	 */
	public void setDelay(int delay) {
		this.m_delay = delay;
	}

	/**
	 * Returns the delay time.
	 * 
	 * @return the delay time
	 */
	public int getDelay() {
		return m_delay;
	}

	/**
	 * Sets the switch of this connection
	 * 
	 * @param power
	 *            true to set the switch on, false else
	 */
	public void setPower(boolean power) {
		this.m_power = power;
	}

	/**
	 * Returns the switch.
	 * 
	 * @return true if the switch is set on, false else
	 */
	public boolean getPower() {
		return m_power;
	}

	public void addDataListener(IDelayConnectionDataListener listener) {
		if (!m_dataListener.contains(listener))
			m_dataListener.add(listener);
	}

	public void removeDataListener(IDelayConnectionDataListener listener) {
		m_dataListener.remove(listener);
	}

	private void fireDataStored() {
		IDelayConnectionDataListener listener = null;
		for (int i = 0; i < m_dataListener.size(); i++) {
			listener = m_dataListener.get(i);
			listener.dataStored();
		}
	}

	public void dispose() {
		// Interrupting the waiting threads cancels every delayed signal not yet sent.
		synchronized (m_threads) {
			for (Thread thread : m_threads)
				thread.interrupt();

			m_threads.clear();
		}
	}

	public void init() {
	}

	public void receiveError(NetStateMessage error) {
	}

	public void setProperty(String key, String value) {
	}

	/**
	 * Receives a signal. If the switch is set on, the signal gets stored for
	 * the delay time. After this time the signal gets resend. If the switch is
	 * set off, the signal is not passed on
	 * 
	 * @param signal
	 *            the signal to pass on
	 */
	public void receiveSignal(ISignal signal) {
		if (signal == null)
			return;

		// Without a connection every signal is queued, whatever the switch says. Once a connection
		// is set, a signal that arrives with the power off is dropped and never queued.
		if (m_connection != null) {
			if (m_power) {
				// A zero delay forwards the signal on the caller's thread, with no thread created
				// and no dataStored notification.
				if (m_delay == 0)
					m_connection.sendSignal(signal);
				else {
					// creating a thread and start it with the delay
					Thread thread = new Thread("DelayConnection Delay Thread") {
						public void run() {
							// the extended map of the signal (only the internal
							// map)
							TypedProperties map = signal.getMapInternal();

							// the attachments, if any, of the signal
							Map<String, byte[]> attachments = signal
									.getAttachments();

							// This runs on the delay thread, so listeners are called off the
							// thread that received the signal.
							fireDataStored();
							// the applied signal
							ISignal m_signal = signal;
							// Any exception, including the interrupt sent by dispose, ends the
							// wait without sending, so the signal is lost.
							try {
								// throws an InterruptedException if the thread
								// should get disposed
								Thread.sleep(m_delay);

								// initializing the extended map of the signal
								// with the values from before
								m_signal.setMapInternal(map);
								m_signal.setAttachmentsInternal(attachments);
								m_signal.processAttachments();

								m_connection.sendSignal(m_signal);
							} catch (Exception e) {
							}

							// The thread removes itself whether or not it sent, so m_threads holds
							// only threads still waiting.
							synchronized (m_threads) {
								m_threads.remove(this);
							}
						}
					};

					// The thread is registered before start so that dispose can always reach it.
					// Otherwise a short run could remove itself before being added and leave a
					// stale entry.
					synchronized (m_threads) {
						m_threads.add(thread);
					}
					thread.start();
				}
			}
		} else
			m_queuedSignals.add(signal);
	}

	/**
	 * With no connection, the replayed signals are queued again. Power and delay are read at
	 * replay time, not at the time the signal arrived.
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

	/**
	 * Sends a signal to its receivers. Remember the last signal.
	 * 
	 * @param signal
	 *            the signal to send
	 */
	public void sendSignal(ISignal signal) {
		// The same signal object sent twice in a row goes out only once. Nothing is sent while
		// m_net is null.
		if ((m_net != null) && (m_currentSignal != signal)) {
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}
}
