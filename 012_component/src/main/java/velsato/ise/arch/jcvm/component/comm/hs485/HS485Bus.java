/*
 * Connects net signals to an HS485 protocol stack that is built with this bus as its data sender.
 * An incoming HS485Signal has its control byte, addresses and payload copied into HS485Data and
 * passed to the stack. Data the stack emits comes back through sendData, is wrapped as an
 * HS485Signal, and is put on the net.
 */
package velsato.ise.arch.jcvm.component.comm.hs485;

import velsato.ise.framework.comm.hs485.HS485Data;
import velsato.ise.framework.comm.hs485.HS485Stack;
import velsato.ise.framework.comm.hs485.IHS485DataSender;
import velsato.ise.framework.comm.hs485.IHS485Stack;
import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.hs485.HS485Signal;

public class HS485Bus extends AbstractModelEntity implements ISignalReceiver, ISignalSender, IHS485DataSender {

	private ISignal m_currentSignal;
	private IHS485Stack m_stack = new HS485Stack(this);

	public HS485Bus() {
		super("HS485 Server");
	}

	public void receiveError( NetStateMessage _msg ) {
	}

	public void setProperty( String _key, String _value ) {
	}

	public void receiveSignal( ISignal _signal ) {
		// Signals of any other type are ignored.
		if ( _signal instanceof HS485Signal ) {
			HS485Signal hs = ((HS485Signal) _signal);
			HS485Data data = new HS485Data(hs.getControlByte().getByte(), hs.getTargetAddress(), hs.getSourceAddress(),
					hs.getData());
			m_stack.receiveData(data);
		}
	}

	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	public void sendSignal( ISignal _signal ) {
		// A null signal is dropped and leaves the current signal unchanged.
		if ( _signal != null ) {
			m_currentSignal = _signal;
			m_net.sendSignal(_signal, this);
		}
	}

	public void dispose() {
	}

	public void init() {
	}

	public void sendData( HS485Data _data ) {
		HS485Signal signal = new HS485Signal(_data.getControlByte().getByte(), _data.getTargetAddress(), _data
				.getSourceAddress(), _data.getData());
		sendSignal(signal);
	}

	public IHS485Stack getStack() {
		return m_stack;
	}
}
