package velsato.editor;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.signal.continuous.SquareWaveSignal;
import velsato.ise.framework.signal.i2c.I2CRequestSignal;

import org.junit.Test;

/** The text probe's title and details name the signal in words from its bundle */
public class TextProbeTest {

	private static String call(String method, ISignal signal) throws Exception {
		Method m = TextProbe.class.getDeclaredMethod(method, ISignal.class);
		m.setAccessible(true);
		return (String) m.invoke(null, signal);
	}

	@Test
	public void signalsAreDescribedByName() throws Exception {
		assertEquals("Digital signal", call("describeSignal", new DigitalSignal()));
		assertEquals("Square wave", call("describeSignal", new SquareWaveSignal()));
		assertEquals("I\u00b2C request", call("describeSignal", new I2CRequestSignal()));
		assertEquals("  State: LOW\n", call("formatInfo", new DigitalSignal()));
	}
}
