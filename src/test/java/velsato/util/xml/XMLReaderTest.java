package velsato.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.xml.sax.Attributes;

import velsato.util.display.IProgressBar;
import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * Reading an XML stream into a node tree while a progress bar shows how far the reader got.
 */
public class XMLReaderTest {

	/** Names each node after its element and counts the progress. */
	private static class Decoder implements XMLDecoder {
		private final IProgressBar bar;
		private int progress;

		Decoder(IProgressBar bar) {
			this.bar = bar;
		}

		public XMLNode decodeEntry(String name, Attributes attributes) {
			XMLNode node = new XMLNode();
			node.setName(name);
			return node;
		}

		public void endEntry(XMLNode entry) {
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public int getProgress() {
			return progress;
		}

		public IProgressBar getProgressBar() {
			return bar;
		}
	}

	@Test
	public void aBufferedStreamIsReadWithAProgressBar() throws Exception {
		// the reader only asks whether there is a progress bar
		IProgressBar bar = (IProgressBar) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IProgressBar.class }, (proxy, method, args) -> null);
		String xml = "<device name='lcd'>\n<font>small</font>\n</device>\n";
		XMLNode root = XMLReader.parseFile(
				new BufferedInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8"))),
				new Decoder(bar));
		assertEquals("device", root.getName());
		XMLNode font = (XMLNode) root.getNodes().get(0);
		assertEquals("small\n", font.getEmbeddedText());
		// the text of the child is not the text of the device
		assertNull(root.getEmbeddedText());
	}
}
