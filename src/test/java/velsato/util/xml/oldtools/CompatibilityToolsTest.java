package velsato.util.xml.oldtools;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

/**
 * Documents of the editors (netlists, components) are read through the old XML wrapper.
 */
public class CompatibilityToolsTest {

	@Test
	public void aDocumentThatArrivesInPartsIsReadWhole() throws Exception {
		String xml = "<velsato version=\"1.0\"><chart name=\"adder\"><net id=\"N1\"/></chart></velsato>";
		String whole = CompatibilityTools.unmarshalString(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// the first part is all a reader gets at once; the rest follows
		String inParts = CompatibilityTools.unmarshalString(new SequenceInputStream(
				new ByteArrayInputStream(xml.substring(0, 20).getBytes("UTF-8")),
				new ByteArrayInputStream(xml.substring(20).getBytes("UTF-8"))));

		assertEquals(whole, inParts);
	}
}
