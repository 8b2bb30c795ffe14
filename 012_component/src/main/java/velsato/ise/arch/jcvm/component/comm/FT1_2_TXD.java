/*
 * Builds FT 1.2 data and null telegrams from the configured line settings, puts them on the net
 * and waits for the paired FT1_2_RXD to report an acknowledgement. sendDataTelegram and
 * sendNullTelegram send once, then poll m_rxd.getACK every 100 ms, so setFT1_2_RXD must be called
 * first. The frame count bit alternates with each data telegram and is cleared by reset, which the
 * receiver calls on a null telegram with function code 0.
 */
package velsato.ise.arch.jcvm.component.comm;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.ft1_2.FT1_2ACKSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2DataSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2NullSignal;
import velsato.ise.framework.time.StopWatch;

public class FT1_2_TXD
	extends AbstractModelEntity
	implements
		ISignalSender {
	private final static float AMPLITUDE = 5f;
	private final static float OFFSET = 0f;

	private int m_baudrate = 125000;
	private int m_char_guard_time = 0;
	private ISignal m_currentSignal;
	private int m_direction = 1;
	private int m_exchange_timeout = 510;
	private boolean m_fcb = false;
	private FT1_2_RXD m_rxd;
	private int m_transmission_trys = 5;

	public FT1_2_TXD() {
		super("FT 1.2 TXD Channel");
	}

	public void close() {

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

	public void reset() {
		m_fcb = false;
	}

	public void sendACK(FT1_2ACKSignal signal) {
		sendSignal(signal);
	}

	public boolean sendDataTelegram(byte[] data) {
		FT1_2DataSignal signal = new FT1_2DataSignal(StopWatch.getElapsedTime(), m_baudrate, AMPLITUDE, OFFSET, m_direction, m_fcb, m_char_guard_time, m_exchange_timeout, data, 0);
		// The bit is flipped after it has been captured in the signal, so successive telegrams
		// carry false, true, false and so on until reset.
		m_fcb = !m_fcb;
		sendSignal(signal);
		boolean ack = m_rxd.getACK();
		int error_counter = 0;
		while (!ack) {
			// With m_transmission_trys at 5, the loop sleeps and rechecks six times (counter 0 to
			// 5) and gives up when the counter reaches 6, about 600 ms after the first check.
			if (error_counter > m_transmission_trys) {
				return false;
			}
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
			}
			ack = m_rxd.getACK();
			error_counter++;
		}
		return true;
	}

	public boolean sendNullTelegram(int functionCode) {
		FT1_2NullSignal signal = new FT1_2NullSignal(StopWatch.getElapsedTime(), m_baudrate, AMPLITUDE, OFFSET, m_direction, functionCode, m_char_guard_time, m_exchange_timeout, 0);
		sendSignal(signal);
		boolean ack = m_rxd.getACK();
		int error_counter = 0;
		while (!ack) {
			if (error_counter > m_transmission_trys) {
				return false;
			}
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
			}
			ack = m_rxd.getACK();
			error_counter++;
		}
		return true;
	}

	/**
	 * Without a net the signal is dropped and m_currentSignal keeps its old value.
	 */
	public void sendSignal(ISignal signal) {
		if (m_net != null) {
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}

	public void setBaudrate(int baudrate) {
		m_baudrate = baudrate;
	}

	public void setCharacterGuardTime(int bits) {
		m_char_guard_time = bits;
	}

	public void setDirection(int direction) {
		m_direction = direction;
	}

	public void setFT1_2_RXD(FT1_2_RXD rxd) {
		m_rxd = rxd;
	}

	public void setProperty(String key, String value) {
	}

	public void setTimeOut(int timeInMilliseconds) {
		m_exchange_timeout = timeInMilliseconds;
	}

}
