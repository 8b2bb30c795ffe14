package velsato.util.xml;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import velsato.tools.PictureEdit.Messages;
import velsato.util.profile.deprecated.xml.XMLNode;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class does the actual XML parsing and calls the appropriate methods of a
 * <code>XMLDecoder</code> class to decode the whole XML file.
 */

public class XMLReader extends DefaultHandler {

	private static boolean debug = false;

	private static boolean output = false;

	private String filename = null;

	private java.io.File file;

	private XMLNode root = null;

	private XMLNode lastRoot = null;

	private Stack stack;

	private boolean validTree = true;

	private String lastUnknown = null;

	private XMLDecoder decoder;

	private Locator locator;

	/**
	 * Number of lines in the input. It stays 0 when there is no progress bar, and then
	 * startElement reports no progress.
	 */
	private int totalSize;

	/**
	 * Static and shared by every reader. parseFile resets it to 0, so a failure before the first
	 * element is reported as line 0.
	 */
	private static int line;

	private InputStream in;

	/**
	 * StringBuffer that will hold embedded text after the characters()
	 * method is called.
	 */
	public StringBuffer buffer;

	private XMLReader(String filename, XMLDecoder decoder)
			throws FileNotFoundException {

		this.decoder = decoder;
		stack = new Stack();

		this.filename = filename;
		file = new java.io.File(filename);
		in = new FileInputStream(file);

		if (decoder.getProgressBar() != null) {
			// The file is read a first time only to count its lines for the progress bar.
			LineNumberReader lineReader = new LineNumberReader(new FileReader(
					file));
			try {
				while (lineReader.readLine() != null)
					totalSize++;
				lineReader.close();
			} catch (IOException ex) {
				return;
			}
		} else
			totalSize = 0;
	}

	private XMLReader(InputStream in, XMLDecoder decoder)
			throws FileNotFoundException {

		this.decoder = decoder;
		stack = new Stack();

		this.in = in;

		if (decoder.getProgressBar() != null) {
			try {
				if (in.markSupported()) {
					// The stream is marked and reset so the parser reads it again from the start
					// after the lines are counted. A stream without mark support leaves totalSize
					// at 0.
					in.mark(in.available());
					// The line reader is not closed, as that would close the stream too.
					LineNumberReader lineReader = new LineNumberReader(
							new InputStreamReader(in));
					try {
						while (lineReader.readLine() != null)
							totalSize++;
					} catch (IOException ex) {
					}
					in.reset();
				}
			} catch (IOException ex) {
				return;
			}

		} else
			totalSize = 0;
	}

	@Override
	public void error(SAXParseException ex) throws SAXException {
		// This records the line so that parseFile can include it in its error message.
		line = locator.getLineNumber();
	}

	@Override
	public void fatalError(SAXParseException ex) throws SAXException {
		line = locator.getLineNumber();
	}

	/**
	 * Turns off the resolution of external entities where the parser
	 * supports it.
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		// If the parser rejects a feature, the exception is ignored and the parser's default
		// applies.
		try {
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception e) {
			// features not supported by this parser
		}
	}

	/**
	 * This method parses the XML file from the filename.
	 * 
	 * @param filename
	 *            Filename of the XML file.
	 * 
	 * @throws XMLException
	 * @return Root node of the object tree of the file
	 */
	public static XMLNode parseFile(String filename, XMLDecoder decoder)
			throws XMLException {
		line = 0;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		disableExternalEntities(factory);
		SAXParser saxParser;
		try {
			saxParser = factory.newSAXParser();

			XMLReader reader = new XMLReader(filename, decoder);

			try {
				saxParser.parse(reader.in, reader);
			} finally {
				reader.in.close();
			}
			return reader.root;
		} catch (Exception x) {
			String message = x.getMessage();
			// When the exception has no message, the text ends with "!".
			throw new XMLException(Messages.getString("could.not.parse.xml.file")
					+ " " + filename + ".\n"
					+ Messages.getString("error.in.line") + " " + line
					+ (message != null ? ": " + message : "!"));
		}
	}

	/**
	 * This method reads an XML file from an <CODE>InputStream</CODE>.
	 * 
	 * @param in
	 *            InputStream to read from.
	 * @param decoder
	 *            The XMLDecoder.
	 * 
	 * @throws XMLException
	 * @return Root node of the object tree of the file
	 */
	public static XMLNode parseFile(InputStream in, XMLDecoder decoder)
			throws XMLException {

		line = 0;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		disableExternalEntities(factory);
		SAXParser saxParser;
		try {
			saxParser = factory.newSAXParser();

			XMLReader reader = new XMLReader(in, decoder);

			saxParser.parse(reader.in, reader);
			reader.in.close();
			return reader.root;
		} catch (Exception x) {
			String message = x.getMessage();
			throw new XMLException(Messages.getString("could.not.parse.xml.file")
					+ " " + in + ".\n" + Messages.getString("error.in.line")
					+ " " + line + (message != null ? ": " + message : "!"));
		}
	}

	public static XMLNode parseFile(String pathname, Class c, ClassLoader cl)
			throws XMLException {

		return parseFile(pathname, new StandardXMLDecoder(c, cl,
				"velsato.util.xml", null));
	}

	/**
	 * Sets the locator.
	 * 
	 * @param locator
	 *            The locator.
	 */
	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * The start of the document. Sets the decoder's progress to 0.
	 */
	@Override
	public void startDocument() throws SAXException {
		decoder.setProgress(0);
	}

	/**
	 * The end of the document. Sets the decoder's progress to 100.
	 */
	@Override
	public void endDocument() throws SAXException {
		decoder.setProgress(100);
	}

	/**
	 * This method constructs and adds new nodes to the XML-DOM.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {

		// The buffer is replaced at every start tag, so only text after the last opening tag
		// reaches endElement.
		buffer = new StringBuffer();

		XMLNode node = null;
		line = locator.getLineNumber();
		if (totalSize != 0)
			decoder.setProgress(line * 100 / totalSize);

		// While an unknown element is open, all nested elements are skipped until its end tag.
		if (!validTree) // Ignore unknown entries
			return;

		node = decoder.decodeEntry(qName, atts);

		if (debug)
			System.out.println(qName);

		validTree = node != null;
		if (validTree) {
			node.setLine(line);
			// The first decoded element becomes the root. Later elements are added to the most
			// recently opened node.
			if (root == null)
				root = node;
			else
				lastRoot.add(node);
			lastRoot = node;
			lastUnknown = null;
			stack.push(node);
		} else
			lastUnknown = qName;
	}

	/**
	 * This method closes the current node.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (lastRoot != null && buffer.length() > 0) {
			String t = buffer.toString().trim();
			if (t.length() > 0) {
				BufferedReader r = new BufferedReader(new StringReader(t));
				String newLine = "";
				try {
					for (String s = r.readLine(); s != null; s = r.readLine())
						newLine = newLine.concat(s.trim() + "\n");
					lastRoot.setEmbeddedText(newLine);
					r.close();
				} catch (IOException e) {
				}
			}
			buffer.setLength(0);
		}

		if (!validTree) {
			// Skipping ends at the first end tag whose name equals the unknown element's name.
			if (qName.equals(lastUnknown)) {
				lastUnknown = null;
				validTree = true;
			}
		} else {
			// After the pop, the parent becomes lastRoot, and endEntry is called on that parent,
			// not on the closed node. Closing the root leaves lastRoot unchanged.
			stack.pop();
			if (stack.size() > 0) {
				Object o = stack.peek();
				if (o instanceof XMLNode) {
					lastRoot = (XMLNode) o;
					decoder.endEntry(lastRoot);
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		if (length > 0)
			buffer.append(ch, start, length);
	}
}
