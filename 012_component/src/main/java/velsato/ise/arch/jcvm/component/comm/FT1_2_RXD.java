/*
 * Receives FT 1.2 signals from the net and turns them into state that the paired FT1_2_TXD reads.
 * An ACK signal raises a one-shot flag that getACK consumes. A data signal is queued for getData
 * and answered with an ACK through the transmitter. A null signal with function code 0 is
 * acknowledged and resets the transmitter's frame count bit. setFT1_2_TXD must be called before
 * data or null signals arrive, because both of those paths use m_txd.
 */
package velsato.ise.arch.jcvm.component.comm;

import java.util.LinkedList;
import java.util.Queue;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.ft1_2.FT1_2ACKSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2DataSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2NullSignal;

public class FT1_2_RXD
	extends AbstractModelEntity
	implements
		ISignalReceiver {
	private boolean m_ack = false;
	private int m_baudrate = 125000;
	private Queue<FT1_2DataSignal> m_queue = new LinkedList<>();
	private FT1_2_TXD m_txd;

	public FT1_2_RXD() {
		super("FT 1.2 RXD Channel");
	}

	public void dispose() {

	}

	/**
	 * Reads and clears the flag in one step, so each received ACK satisfies exactly one poll.
	 */
	public boolean getACK() {
		if (m_ack) {
			m_ack = false;
			return true;
		}
		return false;
	}

	/**
	 * Returns the payload of the oldest queued telegram first, or null when nothing is queued.
	 */
	public byte[] getData() {
		if (m_queue.size() > 0) {
			FT1_2DataSignal data_signal = m_queue.poll();
			return data_signal.getData();
		}
		return null;
	}

	public void init() {

	}

	public void receiveError(NetStateMessage error) {

	}

	public void receiveSignal(ISignal signal) {
		if (signal instanceof FT1_2ACKSignal) {
			if (((FT1_2ACKSignal) signal).getBaudrate() != m_baudrate) {
			}
			m_ack = true;
		}
		else if (signal instanceof FT1_2DataSignal) {
			FT1_2DataSignal dataSignal = (FT1_2DataSignal) signal;
			m_queue.offer(dataSignal);
			m_txd.sendACK(dataSignal.createACK());
		}
		else if (signal instanceof FT1_2NullSignal) {
			FT1_2NullSignal nullSignal = (FT1_2NullSignal) signal;
			if (nullSignal.getFunctionCode() == 0) {
				m_txd.sendACK(nullSignal.createACK());
				m_txd.reset();
			}
		}
	}

	public void setBaudrate(int baudrate) {
		m_baudrate = baudrate;
	}

	public void setFT1_2_TXD(FT1_2_TXD txd) {
		m_txd = txd;
	}

	public void setProperty(String key, String value) {
	}

}
