package velsato.editor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import velsato.ise.framework.signal.SignalSoapRegistry;
import velsato.ise.framework.soap.signals.SoapMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;

import org.junit.Test;

/**
 * The simulation server sends its start time to a remote component as a StartControl, written and
 * read by the SoapMapper of NetPort.
 */
public class StartControlTest {

	@Test
	public void theStartTimeCrossesTheSoapConnection() throws Exception {
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		IMarshallingContext out = MarshallingContextFactory.create("jibx", xml);
		new SoapMapper().marshal(out, new StartControl(4711L));
		out.endDocument();
		StartControl received = (StartControl) new SoapMapper().unmarshal(UnmarshallingContextFactory.create("jibx",
				new ByteArrayInputStream(xml.toByteArray())), SignalSoapRegistry.soapFactory);
		assertEquals(4711L, received.value);
	}
}
