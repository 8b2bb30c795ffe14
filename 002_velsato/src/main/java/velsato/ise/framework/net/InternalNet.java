package velsato.ise.framework.net;

import java.util.Iterator;
import java.util.List;

import velsato.ise.framework.signal.ISignal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Net connects a set of ISignalSenders and ISignalReceivers
 * and handles the transport of ISignals.
 * 
 */
public class InternalNet extends AbstractNet {

	private static Log log = LogFactory.getLog("velsato.ise.framework.net");

	/** Constructs a Net.
	 * @param id The unique Id of this Net in the Simulation */
	public InternalNet(String id) {
		log.info("new InternalNet " + id);
		m_id = id;
	}

	/**
	 * Propagate the given signal to all receivers of the net.
	 * @param signal The signal to be sent by node
	 * @param sender The Sender of the signal
	 */
	public void sendSignal(ISignal signal, ISignalSender sender) {

		log.debug(
			this + " sending:\n" + signal + "\nfrom " + sender);

		// Sender and signal are stored before delivery, so receivers that query the net see the
		// new values. There is no short-circuit check, and the last sender wins.
		m_currentSender = sender;
		m_currentSignal = signal;
		for (int i = 0; i < m_nodes.size(); i++) {
			INode node = (INode) m_nodes.get(i);
			// The sender never receives its own signal.
			if (node != sender && node instanceof ISignalReceiver) {
				((ISignalReceiver) node).receiveSignal(signal);
			}
		}
	}

	public String toString() {
		String s = "Internal Net '" + m_id + "' [";
		Iterator i = m_nodes.iterator();
		while (i.hasNext()){
			INode node = (INode)i.next(); 
			s += node.toString() + ", " ;
		}
		// Drops the trailing ", ", so nodes A and B give "Internal Net 'n' [A, B]".
		s = s.substring(0, s.length()-2);
		s += "]";
		return s;
	}
}
