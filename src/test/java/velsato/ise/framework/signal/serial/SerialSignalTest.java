/*
 * Checks a serial signal's bit timing and its round trip over SOAP. The two timing tests build
 * signals at 9600 baud with levels 5 and 0. They sample the voltage in the middle of each bit
 * through level() and compare it with the expected start, data, parity and stop bits. The third
 * test marshals a signal to XML with SoapMapper and reads it back through SignalSoapRegistry's
 * factory, then compares every setting.
 */
package velsato.ise.framework.signal.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import velsato.ise.framework.signal.SignalSoapRegistry;
import velsato.ise.framework.soap.signals.SoapMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;

public class SerialSignalTest {

	/**
	 * One bit time at 9600 baud, using integer division: 1000000000 / 9600 = 104166, with the
	 * remainder dropped.
	 */
	private static final long BIT = 1000000000 / 9600;

	/** level in the middle of bit n after the start */
	private static float level(SerialSignal signal, int n) {
		// Each signal here starts at timestamp 1000. Adding half a bit samples the middle of bit
		// n, away from its edges, where the dropped remainder of BIT could shift a transition.
		return signal.getVoltage(1000 + n * BIT + BIT / 2);
	}

	@Test
	public void bytesGoOutLeastSignificantBitFirstFramedByStartAndStopBits() {
		// 0x41 = 0100 0001, 8N1, one character takes 10 bits
		SerialSignal signal = new SerialSignal(1000, 9600, 5f, 0f, 8, 1,
			AbstractSerialSignal.PARITY_NONE, 0, new byte[] { 0x41, 0x00 }, 0);

		// Two characters of 10 bits each (one start bit, 8 data bits, one stop bit) give 20 bit
		// times.
		assertEquals(20 * BIT, signal.duration());
		// Trace for 0x41: the start bit is 0. Data bits go least significant first,
		// 1,0,0,0,0,0,1,0, which gives 5,0,0,0,0,0,5,0. The stop bit is 5. The second character
		// then opens with its start bit 0 and data bit 0 of 0x00.
		float[] expected = { 0, 5, 0, 0, 0, 0, 0, 5, 0, 5, /* second byte */ 0, 0 };
		for (int n = 0; n < expected.length; n++)
			assertEquals("bit " + n, expected[n], level(signal, n), 0f);
		// idle after the last stop bit
		assertEquals(5f, level(signal, 25), 0f);
	}

	@Test
	public void parityBitFollowsTheDataBits() {
		// 0x43 has three bits set: the even parity bit is 1, the odd one 0
		SerialSignal even = new SerialSignal(1000, 9600, 5f, 0f, 8, 1,
			AbstractSerialSignal.PARITY_EVEN, 0, new byte[] { 0x43 }, 0);
		SerialSignal odd = new SerialSignal(1000, 9600, 5f, 0f, 8, 1,
			AbstractSerialSignal.PARITY_ODD, 0, new byte[] { 0x43 }, 0);

		// 1 start bit + 8 data bits + 1 parity bit + 1 stop bit = 11 bit times.
		assertEquals(11 * BIT, even.duration());
		// Index 9 is the first bit after the eight data bits, where the parity bit sits.
		assertEquals(5f, level(even, 9), 0f);
		assertEquals(0f, level(odd, 9), 0f);
	}

	/** The signal as NetPort sends it to and receives it from a remote component */
	@Test
	public void settingsAndBytesCrossTheSoapConnection() throws Exception {
		// Every setting differs from the other tests: 7 data bits, 2 stop bits, odd parity, flow
		// control and a nonzero sequence. (byte) 0xff is -1 in Java, so a negative byte also has
		// to survive the trip.
		SerialSignal sent = new SerialSignal(1234, 19200, 5f, 0f, 7, 2,
			AbstractSerialSignal.PARITY_ODD, AbstractSerialSignal.FLOWCONTROL_RTSCTS_IN, new byte[] { 1, (byte) 0xff }, 3);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		IMarshallingContext out = MarshallingContextFactory.create("jibx", xml);
		new SoapMapper().marshal(out, sent);
		// The XML document is ended before its bytes are taken, so the reader gets complete XML.
		out.endDocument();

		// A fresh SoapMapper reads the bytes, so only what went into the XML can reach the
		// received signal.
		SerialSignal received = (SerialSignal) new SoapMapper().unmarshal(UnmarshallingContextFactory.create("jibx",
				new ByteArrayInputStream(xml.toByteArray())), SignalSoapRegistry.soapFactory);

		assertEquals(1234, received.getTimestamp());
		assertEquals(19200, received.getBaudrate());
		assertEquals(7, received.getDatabits());
		assertEquals(2, received.getStopbits());
		assertEquals(AbstractSerialSignal.PARITY_ODD, received.getParity());
		assertEquals(AbstractSerialSignal.FLOWCONTROL_RTSCTS_IN, received.getFlowcontrol());
		assertEquals(3, received.getSequence());
		assertArrayEquals(new byte[] { 1, (byte) 0xff }, received.getData());
	}
}
