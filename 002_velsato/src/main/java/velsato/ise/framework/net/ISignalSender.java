package velsato.ise.framework.net;

import velsato.ise.framework.signal.ISignal;

/**
 * The INode which sends ISignals for transmission over a Net.
 * 
 */
public interface ISignalSender extends INode {
	/**
	 * Returns the signal that is currently active on this Connector.
	 * @return The ISignal traveling on the Net of this Connector
	 */
	public ISignal getCurrentSignal();
	/**
	 * Propagate the given signal to all nodes connected to this net.
	 * 
	 * @param signal The signal to be sent by node
	 */
	public void sendSignal(ISignal signal);
}
