package velsato.ise.framework.net;

import velsato.ise.framework.signal.ISignal;

/**
 * ISignal receiver used by nets.
 */

/**
 * The INode which accepts ISignals for transmission over a Net.
 * 
 */
public interface ISignalReceiver extends INode {
	/**
	 * Receive a signal from the net given by the node.
	 * 
	 * @param signal The signal to be received by the node
	 */
	public void receiveSignal(ISignal signal);
}
