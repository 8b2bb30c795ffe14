/*
 * Callback contract that receives ISignal values and, separately, NetStateMessage errors.
 */
package velsato.ise.framework.graphics;

import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;

public interface ISignalConsumer {
	
	public void consumeSignal(ISignal signal);
	
	public void consumeError(NetStateMessage message);
}
