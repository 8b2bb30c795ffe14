package velsato.ise.framework.net;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.ise.framework.signal.ISignal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A Net connects a set of ISignalSenders and ISignalReceivers
 * and handles the transport of ISignals.
 * 
 */
public abstract class AbstractNet implements IAdaptable {

	private static Log log = LogFactory.getLog("velsato.ise.framework.net");

	/** The unique Id of this Net in the Simulation */
	public String m_id;

	/** Nodes connected to this Net */
	public List m_nodes = new Vector(20); // list of INodes

	/** The ISignalSender whose signal is currently active on the Net */
	public ISignalSender m_currentSender = null;
	/** The signal that is currently active on the Net */
	public ISignal m_currentSignal = null;

	/** The current state of the Net */
	public NetStateMessage m_error = null;

	/**
	 * A node belongs to at most one net: it is first taken off its old net, then listed here, then
	 * given its back-reference. A receiver that joins while a signal is active gets that signal at
	 * once instead of waiting for the next send. Adding a node twice is only logged.
	 */
	public synchronized void addNode(INode node) {
		log.debug("node: " + node + " to net '" + m_id + "'");
		if (m_nodes.contains(node) == false) {
			AbstractNet n = node.getNet();
			if (n != null)
				n.remove(node);

			m_nodes.add(node);

			node.setNet(this);
			// send last signal to the newly added node
			if (node instanceof ISignalReceiver == true
				&& m_currentSignal != null) {
				((ISignalReceiver) node).receiveSignal(m_currentSignal);
			}
		} else {
			log.warn("The node '" + node + "' already exists in net '" + m_id + "'!");
		}
	}

	/**
	 * @return The ISignal that is currently active on the Net.
	 */
	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	public NetStateMessage getError() {
		return m_error;
	}

	/**
	 * Returns the Id of this Net
	 * @return the Id of this Net
	 */
	public String getId() {
		return m_id;
	};

	/**
	 * Removes a node from the net.
	 * @param node the node to be removed
	 */
	public synchronized void remove(INode node) {
		log.debug("node: " + node + " from net '" + m_id + "'");
		if (node != null) {
			if (m_nodes.contains(node) == true) {
				m_nodes.remove(node);
				// The node's back-reference is cleared only when it was listed here. Null or
				// unknown nodes are ignored.
				node.setNet(null);
			}
		}
	}

	/**
	 * Resets the Net from the previous run.
	 */
	public void reset() {
		// Clears run state only; the connected nodes stay attached.
		m_error = null;
		m_currentSender = null;
		m_currentSignal = null;
	}

	public void sendError(NetStateMessage error) {
		log.debug("error: " + error + " on net '" + m_id + "'!"); 
		// An error equal to the stored one is not broadcast again. Every node gets it, not only
		// receivers, and it is stored before the loop.
		if (m_error == null || m_error.equals(error) == false) {
			m_error = error;
			Iterator i = m_nodes.iterator();
			while (i.hasNext()) {
				INode r = ((INode) i.next());
				r.receiveError(m_error);
			}
		}
	}

	/**
	 * Propagate the given signal to all receivers of the net.
	 * @param signal The signal to be sent by node
	 * @param sender The Sender of the signal
	 */
	public abstract void sendSignal(ISignal signal, ISignalSender sender);

	/** Returns the net properties, used by the PropertyViewer */
	public Object getAdapter(Class adapter) {
		// A new property source is built on every call.
		if (adapter == IPropertySource.class)
			return new AbstractNetPropertiesSource(this);
		return null;
	}

	public abstract String toString();

}
