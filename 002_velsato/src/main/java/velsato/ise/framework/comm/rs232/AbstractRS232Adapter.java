/*
 * Binds a view entity to an RS232Sender found by name in the entity context and keeps five serial
 * settings (baud rate, data bits, stop bits, parity, flow control) in step with it. The name
 * arrives through setProperty, init resolves it and copies the stored settings over, and each
 * later setter updates both the field and the sender. So setProperty must run before init, and
 * setters called before init only store their value until init pushes it.
 */
package velsato.ise.framework.comm.rs232;

import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.ISignalReceiver;

public abstract class AbstractRS232Adapter extends AbstractViewEntity implements ISignalReceiver {

	// data
	private String senderName = null;
	public int m_baudrate;
	public int m_databits;
	/**
	 * Stop bits and parity start at one and none; baud rate, data bits and flow control start at 0
	 * until set.
	 */
	public int m_stopbits = RS232Port.STOPBITS_1;
	public int m_parity = RS232Port.PARITY_NONE;
	public int m_flowcontrol;

	// reference
	public RS232Sender m_sender;

	public AbstractRS232Adapter(String name) {
		super(name);
	}

	@Override
	public void init() {
		if (senderName != null) {
			IEntity sender = m_context.getEntity(senderName);
			if ((sender != null) && (sender instanceof RS232Sender)) {
				m_sender = (RS232Sender) sender;
				m_sender.setBaudrate(m_baudrate);
				m_sender.setDatabits(m_databits);
				m_sender.setFlowcontrol(m_flowcontrol);
				m_sender.setStopbits(m_stopbits);
				m_sender.setParity(m_parity);
			} else
				System.err.println("ERROR - " + this + " - " + "RS232Sender not found!");
		}
	}

	public void setBaudrate(int baudrate) {
		m_baudrate = baudrate;
		if (m_sender != null)
			m_sender.setBaudrate(baudrate);
	}

	public void setDatabits(int databits) {
		m_databits = databits;
		if (m_sender != null)
			m_sender.setDatabits(databits);
	}

	public void setFlowcontrol(int flowcontrol) {
		m_flowcontrol = flowcontrol;
		if (m_sender != null)
			m_sender.setFlowcontrol(flowcontrol);
	}
	
	public void setParity(int parity) {
		m_parity = parity;
		if (m_sender != null)
			m_sender.setParity(parity);
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		// Any other property name is ignored.
		if (propertyName.equals("SENDER_NAME")) {
			senderName = propertyValue;
		}
	}

	public void setStopbits(int stopbits) {
		m_stopbits = stopbits;
		if (m_sender != null)
			m_sender.setStopbits(stopbits);
	}

	/**
	 * Sends the data through the sender with the current settings; without a sender it is dropped.
	 */
	public void send(byte[] data) {
		if (m_sender != null)
			m_sender.write(data);
	}

}
