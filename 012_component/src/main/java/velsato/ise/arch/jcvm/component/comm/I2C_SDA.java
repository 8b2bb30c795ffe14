/*
 * Models the I2C data line: each request first sends a clock signal on the paired I2C_SCL, then
 * sends the request itself on this line's net. Reading requests are kept in m_requests under their
 * creation timestamp until a response signal names that timestamp. The response data is then
 * handed to the request and the entry is removed. setSCL must be called before any request method,
 * since all three use m_i2c_scl.
 */
package velsato.ise.arch.jcvm.component.comm;

import java.util.Hashtable;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.i2c.I2CClockSignal;
import velsato.ise.framework.signal.i2c.I2CRequestSignal;
import velsato.ise.framework.signal.i2c.I2CResponseSignal;
import velsato.ise.framework.time.StopWatch;

public class I2C_SDA extends AbstractModelEntity implements ISignalReceiver, ISignalSender {
	private final static float AMPLITUDE = 5f;
	private final static float OFFSET = 0f;

	private I2C_SCL m_i2c_scl;

	// pending requests, keyed by their timestamp
	private Hashtable<Long, I2CRequestSignal> m_requests = new Hashtable<>();

	private ISignal m_currentSignal = null;

	public I2C_SDA() {
		super("I2C Data Channel");
	}

	public void dispose() {

	}

	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	public I2C_SCL getI2C_SCL() {
		return m_i2c_scl;
	}

	public void init() {

	}

	public void receiveError(NetStateMessage error) {

	}

	public void receiveSignal(ISignal signal) {
		if (signal != null && signal instanceof I2CResponseSignal) {
			I2CResponseSignal response = (I2CResponseSignal) signal;
			// A response with no matching pending request, including one that arrives again after
			// its entry was removed, is ignored.
			I2CRequestSignal request = m_requests.get(response.getRequestTimestamp());
			if (request != null) {
				request.respond(response.getData());
				m_requests.remove(response.getRequestTimestamp());
			}
		}
	}

	public I2CRequestSignal requestReading(int address, int requestedBytes) {
		long timestamp = StopWatch.getElapsedTime();
		I2CRequestSignal request;

		request = new I2CRequestSignal(timestamp, AMPLITUDE, OFFSET, address, requestedBytes, 0);

		I2CClockSignal clockSignal = request.createClockSignal();
		m_i2c_scl.sendSignal(clockSignal);

		// The request is registered before it goes out, so a response can be matched whenever it
		// arrives after sending.
		m_requests.put(timestamp, request);

		sendSignal(request);

		return request;
	}

	/**
	 * Write-only requests are not registered, so any response to them finds no entry and is
	 * ignored.
	 */
	public void requestWriting(int address, byte[] data) {
		long timestamp = StopWatch.getElapsedTime();
		I2CRequestSignal request;

		request = new I2CRequestSignal(timestamp, AMPLITUDE, OFFSET, address, data, 0);

		I2CClockSignal clockSignal = request.createClockSignal();
		m_i2c_scl.sendSignal(clockSignal);

		sendSignal(request);
	}

	public I2CRequestSignal requestWritingReading(int address, byte[] data, int requestedBytes) {
		long timestamp = StopWatch.getElapsedTime();
		I2CRequestSignal request;

		// Same flow as requestReading, but the request carries outgoing data as well as the number
		// of bytes to read back.
		request = new I2CRequestSignal(timestamp, AMPLITUDE, OFFSET, address, data, requestedBytes, 0);

		I2CClockSignal clockSignal = request.createClockSignal();
		m_i2c_scl.sendSignal(clockSignal);

		m_requests.put(timestamp, request);

		sendSignal(request);

		return request;
	}

	public void sendSignal(ISignal signal) {
		if (m_net != null) {
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}

	public void setProperty(String key, String value) {
	}

	public void setSCL(I2C_SCL i2c_scl) {
		m_i2c_scl = i2c_scl;
	}
}
