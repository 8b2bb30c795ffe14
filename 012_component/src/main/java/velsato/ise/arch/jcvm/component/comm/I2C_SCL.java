/*
 * Models the I2C clock line as a net endpoint that remembers the last clock signal it sent or
 * received; getCurrentSignal exposes that signal.
 */
package velsato.ise.arch.jcvm.component.comm;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;

public class I2C_SCL extends AbstractModelEntity implements ISignalReceiver, ISignalSender {

	private ISignal m_currentSignal = null;

	public I2C_SCL() {
		super("I2C Clock Channel");
	}

	public void dispose() {

	}

	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	public void init() {

	}

	public void receiveError(NetStateMessage error) {

	}

	public void receiveSignal(ISignal signal) {
		m_currentSignal = signal;
	}

	/**
	 * Sends only when attached to a net; otherwise the signal is dropped and the remembered signal
	 * stays unchanged.
	 */
	public void sendSignal(ISignal signal) {
		if (m_net != null) {
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}

	public void setProperty(String key, String value) {
	}
}
