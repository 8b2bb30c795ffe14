/*
 * Turns writes into SerialSignal objects stamped with the elapsed StopWatch time and the serial
 * settings last set on it, and hands them to the network it is attached to. The settings are plain
 * fields that AbstractRS232Adapter pushes in through the setters; this class does not configure a
 * port itself. The last signal handed to the network is kept and returned by getCurrentSignal.
 */
package velsato.ise.framework.comm.rs232;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.serial.SerialSignal;
import velsato.ise.framework.time.StopWatch;

public class RS232Sender extends AbstractModelEntity implements ISignalSender {
	private int baudrate;
	private int databits;
	private int stopbits;
	private int parity;
	private int flowControl;
	private ISignal currentSignal;

	public RS232Sender() {
		super("RS232 Sender");
	}

	@Override
	public void dispose() {

	}

	public ISignal getCurrentSignal() {
		return currentSignal;
	}

	@Override
	public void init() {

	}

	@Override
	public void receiveError(NetStateMessage msg) {

	}

	public void sendSignal(ISignal signal) {
		// Without a network the signal is dropped and currentSignal keeps its previous value.
		if (m_net != null) {
			currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}

	public void setBaudrate(int baudrate) {
		this.baudrate = baudrate;
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public void setFlowcontrol(int flowControl) {
		this.flowControl = flowControl;
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}

	public void write(byte[] value) {
		// The byte-array and int overloads build the signal the same way and differ only in the
		// value passed.
		ISignal signal = new SerialSignal(StopWatch.getElapsedTime(), baudrate,
				5f, 0f, databits, stopbits, parity, flowControl, value,
				0);
		sendSignal(signal);
	}

	public void write(int value) {
		ISignal signal = new SerialSignal(StopWatch.getElapsedTime(), baudrate,
				5f, 0f, databits, stopbits, parity, flowControl, value,
				0);
		sendSignal(signal);
	}

}
