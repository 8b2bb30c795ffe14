package velsato.editor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

public class XmlUtilsTest {

	@Test
	public void aStreamThatArrivesInPartsIsReadWhole() throws Exception {
		String xml = "<velsato version=\"1.0\"><chart name=\"adder\"><net id=\"N1\"/></chart></velsato>";
		String whole = XmlUtils.readXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// the first part is all a reader gets at once; the rest follows
		String inParts = XmlUtils.readXml(new SequenceInputStream(
				new ByteArrayInputStream(xml.substring(0, 20).getBytes("UTF-8")),
				new ByteArrayInputStream(xml.substring(20).getBytes("UTF-8"))));

		assertEquals(whole, inParts);
	}

	@Test
	public void anAttributeWithAnAmpersandStaysWellFormedWhenTheContentIsReplaced() throws Exception {
		String xml = XmlUtils.replaceContent("<chart name=\"a &amp; b\"><old/></chart>", new String[] {"<new/>"});

		assertEquals("<chart name=\"a &amp; b\"><new/></chart>", xml);
	}
}
