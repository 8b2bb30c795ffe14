package velsato.ise.framework.soap.signals;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import velsato.editor.SoapDataRegistry;
import velsato.util.xml.UnmarshallingContextFactory;

import org.junit.Test;

/**
 * NetPort's receiving thread reads a SOAP fault from the peer with the SoapMapper.
 */
public class SoapMapperTest {

	@Test(timeout = 10000)
	public void aFaultWithAFaultactorIsRead() throws Exception {
		String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
				+ "<faultcode>java.io.IOException</faultcode><faultactor>board</faultactor><faultstring>boom</faultstring>"
				+ "<detail><i:faultdetail xmlns:i=\"http://www.velsato.org/soap/ise\"><note/>"
				+ "<stacktraceelement class=\"a.B\" method=\"run\" file=\"B.java\" line=\"3\"/></i:faultdetail></detail>"
				+ "</s:Fault></s:Body></s:Envelope>";
		SoapDataRegistry registry = new SoapDataRegistry();
		registry.register(new ExceptionMessage());
		ExceptionMessage received = (ExceptionMessage) new SoapMapper().unmarshal(UnmarshallingContextFactory.create("jibx",
				new ByteArrayInputStream(xml.getBytes("UTF-8"))), registry);
		assertEquals("java.io.IOException: boom", received.getThrowable().toString());
		assertEquals(1, received.getThrowable().getStackTrace().length);
	}
}
