/*
 * Models the transmit side of a serial line. Setters store the line settings (baud rate, data
 * bits, stop bits, parity, flow control), and unset values stay zero. Each write or
 * synchronization call packs those settings into a serial signal, together with the stopwatch's
 * elapsed time and a fixed amplitude and offset. sendSignal then hands that signal to the net, or
 * drops it silently when no net is attached.
 */
package velsato.ise.arch.jcvm.component.comm;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.serial.SerialSignal;
import velsato.ise.framework.signal.serial.SerialSynchSignal;
import velsato.ise.framework.time.StopWatch;

public class Serial_TXD extends AbstractModelEntity implements ISignalSender {
	
	private final static float AMPLITUDE = 5f;
	private final static float OFFSET = 0f;

	private int m_baudrate;
	private ISignal m_currentSignal = null;
	private int m_databits;
	private int m_flowcontrol;
	private int m_parity;
	private int m_stopbits; 
	
	public final static int NO_ERROR = 0;
	
	private int m_errorCode = NO_ERROR;
	
	public Serial_TXD(){
		super( "Serial TXD Channel" );
	}
	
	public int getErrorCode() {
		// Reading the code also resets it to NO_ERROR, so a second call returns NO_ERROR.
		int tmp = m_errorCode;
		m_errorCode = NO_ERROR;
		return tmp;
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
	
	public void sendSynchronizationSignal(){
		// Carries the current line settings but no payload, through the same send path as the data
		// writes.
		sendSignal( new SerialSynchSignal(StopWatch.getElapsedTime(), 
											 m_baudrate, 
											 AMPLITUDE, 
											 OFFSET, 
											 m_databits, 
											 m_stopbits, 
											 m_parity, 
											 m_flowcontrol, 
											 0 ));
	}
	
	public void sendSignal(ISignal signal) {
		if (m_net != null) {
			// Set only when a net exists, so a dropped signal leaves the previous signal, or null,
			// as current.
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}

	public void setBaudrate(int baudrate) {
		m_baudrate = baudrate;
	}

	public void setDatabits(int databits) {
		m_databits = databits;
	}

	public void setFlowcontrol(int flowcontrol) {
		m_flowcontrol = flowcontrol;
	}

	public void setParity(int parity) {
		m_parity = parity;
	}

	public void setProperty(String key, String value) {
	}

	public void setStopbits(int stopbits) {
		m_stopbits = stopbits;
	}

	public void write(byte[] data){
	
		sendSignal( new SerialSignal( StopWatch.getElapsedTime(),
				m_baudrate,
				AMPLITUDE,
				OFFSET,
				m_databits,
				m_stopbits, 
				m_parity,
				m_flowcontrol,
				data,
				0 ));
	}
	
	public void write(char c) {
		sendSignal( new SerialSignal( StopWatch.getElapsedTime(),
								   m_baudrate,
								   AMPLITUDE,
								   OFFSET,
								   m_databits,
								   m_stopbits, 
								   m_parity,
								   m_flowcontrol,
								   new byte[]{ (byte)c },
								   0 ));
	}	
	
	/**
	 * Sends the text encoded as UTF-8, whatever the platform default charset.
	 */
	public void writeUTF8(String text){
		write( text.getBytes(java.nio.charset.StandardCharsets.UTF_8) );
	}
}
