/*
 * Builds a marshalling context ready for writing. It picks the implementation by id, binds the
 * standard XML namespace, sets two-space indentation and UTF-8 output, and starts the document.
 */
package velsato.util.xml;

import java.io.OutputStream;

public class MarshallingContextFactory {
	private final static String URIS = "http://www.w3.org/XML/1998/namespace";
	private final static String OUTPUT_ENCODING = "UTF-8";
	private final static int OUTPUT_INDENT = 2;

	private static synchronized IMarshallingContext getContextById(String id) {
		if (id.equals("jibx")) {
			return new JiBXMarshallingContext();
		} else {
			return null;
		}
	}

	public static synchronized IMarshallingContext create(String id,
			OutputStream output) throws XMLException {
		IMarshallingContext result = MarshallingContextFactory
				.getContextById(id);
		// init comes first because JiBXMarshallingContext creates its delegate there, and
		// setIndent, setOutput and startDocument all use that delegate.
		result.init(new String[] { null }, new String[] { null }, new String[] {
				"", URIS });
		result.setIndent(OUTPUT_INDENT);
		result.setOutput(output, OUTPUT_ENCODING);
		result.startDocument(OUTPUT_ENCODING);
		return result;
	}

}
