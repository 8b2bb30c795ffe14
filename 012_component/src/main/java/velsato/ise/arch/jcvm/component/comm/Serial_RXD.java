/*
 * Models the receive side of a UART. Serial signals whose baud rate, data bits, flow control,
 * parity and stop bits all equal this channel's settings are stored in an internal ring buffer
 * that callers drain with available and read. A signal with any mismatched setting is rejected and
 * reported to the net as an error naming each mismatch. An overflow sets a sticky error code that
 * blocks further storage and makes read throw until getErrorCode clears it. With echo enabled,
 * accepted signals are forwarded to the paired Serial_TXD.
 */
package velsato.ise.arch.jcvm.component.comm;

import java.io.IOException;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.serial.SerialSignal;

public class Serial_RXD
	extends AbstractModelEntity
	implements
		ISignalReceiver {

	private final static ResourceBundle resourceBundle =
		ResourceBundleFactory.getResourceBundle("velsato.ise.arch.jcvm.component.comm");

	public final static int DATABITS_5 = 5;
	public final static int DATABITS_6 = 6;
	public final static int DATABITS_7 = 7;
	public final static int DATABITS_8 = 8;

	public final static int FLOWCONTROL_NONE = 0;
	public final static int FLOWCONTROL_RTSCTS_IN = 1;
	public final static int FLOWCONTROL_RTSCTS_OUT = 2;
	public final static int FLOWCONTROL_XONXOFF_IN = 4;
	public final static int FLOWCONTROL_XONXOFF_OUT = 8;

	public final static int PARITY_NONE = 0;
	public final static int PARITY_ODD = 1;
	public final static int PARITY_EVEN = 2;

	public final static int STOPBITS_1 = 1;
	public final static int STOPBITS_2 = 2;
	public final static int STOPBITS_1_5 = 3;

	/**
	 * The ring buffer keeps one slot free, so 80 slots hold at most 79 bytes.
	 */
	private static final int BUFFER_LENGTH = 80;

	private int m_baudrate;
	private ByteQueue m_buffer = new ByteQueue(BUFFER_LENGTH);
	private int m_databits;
	private boolean m_echo = false;
	private NetStateMessage m_error;
	private int m_flowcontrol;
	private int m_parity;
	private int m_stopbits;
	private Serial_TXD m_txd;

	public final static int NO_ERROR = 0;
	public final static int BUFFER_OVERRUN = 1 << 4;

	private int m_errorCode = NO_ERROR;

	public Serial_RXD() {
		super("Serial RXD Channel");
	}

	public int available() {
		return m_buffer.available();
	}

	/**
	 * Returns the pending code and resets it to NO_ERROR, which lets storing and read resume.
	 */
	public int getErrorCode() {
		int tmp = m_errorCode;
		m_errorCode = NO_ERROR;
		return tmp;
	}

	public void dispose() {
	}

	public void init() {
	}

	public void receiveError(NetStateMessage error) {
	}

	public void receiveSignal(ISignal signal) {
		if (signal instanceof SerialSignal) {
			SerialSignal serialsignal = (SerialSignal) signal;
			if (serialsignal.getBaudrate() == m_baudrate
				&& serialsignal.getDatabits() == m_databits
				&& serialsignal.getFlowcontrol() == m_flowcontrol
				&& serialsignal.getParity() == m_parity
				&& serialsignal.getStopbits() == m_stopbits) {
				// After an earlier error message, the first matching signal replaces it with a
				// message carrying the no-error text and sends that to the net.
				if (m_error != null && m_error.hasError()) {
					m_error = new NetStateMessage(
							signal.getTimestamp(),
							2,
							m_name,
							resourceBundle.getString("uart.no.error"),
							"");
					m_net.sendError(m_error);
				}

				// While an overrun is pending, matching signals are dropped without echo until
				// getErrorCode is called.
				if (m_errorCode == NO_ERROR) {
					byte[] data = serialsignal.getData();
					for (int i = 0; i < data.length; i++) {
						try {
							m_buffer.put(data[i]);
						}
						catch (java.io.IOException e) {
							// Bytes stored before the overflow stay in the buffer; the rest of
							// this signal is discarded.
							m_errorCode = BUFFER_OVERRUN;
							m_error = new NetStateMessage(
									signal.getTimestamp(),
									0,
									m_name,
									resourceBundle.getString("uart.error.overflow"),
									"");
							m_net.sendError(m_error);
							break;
						}
					}
					// Echo sends the whole received signal, including any bytes lost to an
					// overflow during this same call.
					if (m_echo && m_txd != null) {
						m_txd.sendSignal(serialsignal);
					}
				}
			}
			else {
				String message = resourceBundle.getString("uart.error");
				// Reasons are joined with commas; for example, a baud rate and parity mismatch
				// yields the baud rate text, then ", ", then the parity text.
				String reason = null;
				if (serialsignal.getBaudrate() != m_baudrate) {
					if (reason == null)
						reason = "";
					else
						reason += ", ";
					reason += resourceBundle.getString("uart.error.baudrate");
				}
				if (serialsignal.getDatabits() != m_databits) {
					if (reason == null)
						reason = "";
					else
						reason += ", ";
					reason += resourceBundle.getString("uart.error.databits");
				}
				if (serialsignal.getFlowcontrol() != m_flowcontrol) {
					if (reason == null)
						reason = "";
					else
						reason += ", ";
					reason += resourceBundle.getString("uart.error.flowcontrol");
				}
				if (serialsignal.getParity() != m_parity) {
					if (reason == null)
						reason = "";
					else
						reason += ", ";
					reason += resourceBundle.getString("uart.error.parity");
				}
				if (serialsignal.getStopbits() != m_stopbits) {
					if (reason == null)
						reason = "";
					else
						reason += ", ";
					reason += resourceBundle.getString("uart.error.stopbits");
				}

				m_error = new NetStateMessage(
						signal.getTimestamp(),
						0,
						m_name,
						message,
						reason);
				m_net.sendError(m_error);
			}
		}
	}

	/**
	 * Throws while an error code is pending, even if bytes remain buffered; the buffer also throws
	 * when it is empty.
	 */
	public byte read() throws IOException {
		if (m_errorCode != NO_ERROR) {
			throw new IOException();
		}

		return m_buffer.get();
	}

	public void setBaudrate(int baudrate) {
		m_baudrate = baudrate;
	}

	public void setDatabits(int databits) {
		m_databits = databits;
	}

	public void setEcho(boolean echo) {
		m_echo = echo;
	}

	public void setFlowcontrol(int flowcontrol) {
		m_flowcontrol = flowcontrol;
	}

	public void setParity(int parity) {
		m_parity = parity;
	}

	public void setProperty(String key, String value) {
	}

	public void setSerial_TXD(Serial_TXD txd) {
		m_txd = txd;
	}

	public void setStopbits(int stopbits) {
		m_stopbits = stopbits;
	}

	// ring buffer; one slot stays free to tell "full" from "empty"
	private class ByteQueue {

		private byte buffer[];
		private int first = 0;
		private int last = 0;

		public ByteQueue(int size) {
			buffer = new byte[size];
		}

		/**
		 * Example: with first at 70 and last at 5 the data wraps, giving (80 - 70) + 5 = 15 bytes;
		 * equal indices mean the buffer is empty.
		 */
		public int available() {
			int available = 0;
			if (first > last)
				available = (buffer.length - first) + last;
			else if (first < last)
				available = last - first;

			return available;
		}

		public byte get() throws IOException {
			if (first == last) {
				throw new IOException("Can't read! No bytes available!");
			}
			else {
				byte value = buffer[first];
				incrementFirst();
				return value;
			}
		}

		private void incrementFirst() {
			first++;
			first %= buffer.length;
		}

		private void incrementLast() {
			last++;
			last %= buffer.length;
		}

		public void put(byte value) throws IOException {
			// The buffer is full when advancing last would reach first; for example, first 0 and
			// last 79 in an 80-slot buffer.
			if ((last + 1) % buffer.length == first) {
				throw new IOException("Can't write! Byte queue full!");
			}
			else {
				buffer[last] = value;
				incrementLast();
			}
		}
	}

}
