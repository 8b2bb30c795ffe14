package velsato.ise.framework.net;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.AbstractContinuousSignal;
import velsato.ise.framework.signal.AbstractDiscreteSignal;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.time.StopWatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Eine Leitung verbindet Komponenten miteinander.
 * <p>
 * Sie muss "in sich konsistent" seine, d.h. nur eine Einspeisung
 * ist verlaubt,
 * <p>
 * Es sind kontinuierliche Signale (ic) gleichzeitig verzweigt
 * schaltbar (dc).
 * <p>
 * 
 */

public class SimpleNet extends AbstractNet {

    private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.framework.net");
	private static Log log = LogFactory.getLog("velsato.ise.framework.net");
	private static Logger logger = LoggerFactory.createLogger("net", 0);

    /**
     * A localized label naming this net, used as the source of every state message it sends.
     */
    private String source;
    /** All ISignalSenders for the signal of the currently active ISignalSender on the Net */
	private List senders = new Vector(5); // list of ISignalSenders

	/** Constructs a Net.
	 * @param id The unique Id of this Net in the Simulation */
	public SimpleNet(String id) {
		log.info("new ContionuousNet " + id);
		m_id = id;
        source = resourceBundle.getString("net") + " '" + m_id + "'";
	}

	/**
	 * @return The senders of the ISignal travelling on the Net
	 */
	public List getSenders() {
		return senders;
	}

	/**
	 * Senders that are not Connectors add an empty name to the reason list.
	 */
	private static String senderName(ISignalSender sender) {
		String name = "";
		if (sender instanceof Connector) {
			Connector c = (Connector) sender;
			name = "" + c.getConnectable();
		}
		return name;
	}

	/**
	 * Resets the Net from the previous run.
	 */
	public void reset() {
		// The sender list must be cleared as well, or an old run's senders would still count
		// toward a short circuit.
		super.reset();
		senders.clear();
	}

	/**
	 * Propagate the given signal to all receivers of the net.
	 * @param signal The signal to be sent by node
	 * @param sender The Sender of the signal
	 */
	private void propagate(ISignal signal, ISignalSender sender) {

		log.debug(this + ": signal " + signal + " from " + sender);
		logger.info("Netz "+m_id+" sendet Signal: "+signal);
		m_currentSender = sender;
		m_currentSignal = signal;

		for (int i = 0; i < m_nodes.size(); i++) {
			INode node = (INode) m_nodes.get(i);
			if (node != sender && node instanceof ISignalReceiver) {
				((ISignalReceiver) node).receiveSignal(signal);
			}
		}
	}

    /**
     * Rules: null removes the sender, and a continuous signal registers its sender once. A
     * discrete pulse bypasses both the sender list and error handling. After that, no senders
     * means the net is released, one sender drives it, and two or more short it.
     */
    public void sendSignal(ISignal signal, ISignalSender sender) {

		log.debug(
			sender + " sending on " + this + ":\n" + signal);

		// Corresponds to disconnecting the sender from the Net
		if (signal == null) {
			m_currentSender = null;
			senders.remove(sender);
		} else
			if (
				signal instanceof AbstractContinuousSignal
					&& senders.contains(sender) == false) {
				senders.add(sender);
			}

		// A pulse is delivered as-is, even while the net is shorted.
		if (signal != null && signal instanceof AbstractDiscreteSignal) {
    // Discrete signal means a short pulse, as the switch closes and opens in the same time
			// only the discrete signal is propagated! Error states are ignored on the net. 
			propagate(signal, sender);
			return;
		}
    // signal is of type AbstractContinuousSignal (meaning a switch is set on or off)
		if (senders.size() == 0) {
      // this Net is currently passive         
			if (m_error != null && m_error.hasError()) {
        // send a notification that the shorted Net has been disconnected by one of the connectors
				sendError(
					new NetStateMessage(
						StopWatch.getElapsedTime(),
						NetStateMessage.OK,
						source,
						resourceBundle.getString("error.solved"),
						""));
			}
			// With no sender excluded, every receiver gets null, including the one that just
			// disconnected.
			propagate(null, null);
			return;
		} else if (senders.size() == 1) {
      // the Net has exactly one active subscriber  
			if (m_error != null && m_error.hasError()) {
				// send notification that the  Net is no longer short circuited
				sendError(
					new NetStateMessage(
						StopWatch.getElapsedTime(),
						NetStateMessage.OK,
						source,
						resourceBundle.getString("error.solved"),
						""));
			}
			// The remaining sender's own current signal is propagated, not the one passed in.
			// Example: A and B are active and shorted; B sends null, so B is removed, an OK
			// message goes out and A's signal is restored.
			ISignalSender s = (ISignalSender) senders.get(0);
			propagate(s.getCurrentSignal(), s);
			return;
		}
    // Report the short circuit only if no error is set on the Net yet
		if (m_error == null || m_error.hasError() == false) {
      // If there are more Connectors to send on the same Net a Short circuit exists
			log.warn(this + " - Short circuit");
			String reason = null;
			Iterator i = senders.iterator();
      // Create a list of the Connectors that make a short circuit
			while (i.hasNext()) {
				ISignalSender s = (ISignalSender) i.next();
				if (reason == null) {
					// Builds "<senders label>: X, Y" from the connectables' names.
					reason = resourceBundle.getString("senders") + ": ";
					reason += senderName(s);
				} else
					reason += ", " + senderName(s);
			}
      // Send a error message to all subscribers
			sendError(
				new NetStateMessage(
					signal.getTimestamp(),
					NetStateMessage.ERROR,
					source,
					resourceBundle.getString("error.shorted"),
					reason));
		}
	}

	public String toString() {
		return "Continuous Net '" + m_id + "'";
	}
}
