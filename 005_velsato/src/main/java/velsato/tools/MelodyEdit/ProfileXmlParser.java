package velsato.tools.MelodyEdit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a tree of nodes from an XML file, creating the
 * nodes through an object factory that also receives progress reports.
 */
public final class ProfileXmlParser extends DefaultHandler {

	/** Prints the names of the parsed elements when enabled. */
	private static boolean debugEnabled = false;

	/** The file to parse. */
	private java.io.File file;

	/** The resource bundle . */
	public static ResourceBundle bundle = ResourceBundleFactory
			.getResourceBundle("velsato.util.profile");

	/** The root element of the profile. */
	private TreeNode root = null;

	/** The current element to add to, or the last created one. */
	private TreeNode current = null;

	/** True if parsing a supported event. */
	private boolean accepting = true;

	/** Non-null if an element has to be skipped entirely. */
	private String skipUntilTag = null;

	/** The stack to handle sub elements. */
	private java.util.Stack elementStack;

	/** The listener to report progress to. */
	private ObjectFactory listener;

	/** The current location of the parser in the document. */
	private Locator locator;

	/**
	 * Line count used for progress. A value of 0 (no progress bar) turns progress updates off. If
	 * counting fails partway, the partial count is kept.
	 */
	private int totalLines;
	
	/**
	 * Static, so it is shared by all parses. parse() resets it. It holds the line of the last
	 * started element or the last reported error.
	 */
	private static int errorLine;
	
	/** The current input. **/
	private java.io.InputStream input;
	
	/** The element text to interpret. */
	public StringBuffer text;

	/** Initialize parser. */
	private ProfileXmlParser(String fileName, ObjectFactory listener)
			throws FileNotFoundException {
		super();
		this.listener = listener;
		elementStack = new Stack();
		file = new File(fileName);
		// When a progress bar exists, the file is read twice: once here to count lines and once by
		// the parser.
		input = new FileInputStream(file);
		// count the lines only if progress can be shown
		if (listener.getProgressBar() != null) {
			LineNumberReader reader = new LineNumberReader(new FileReader(file));
			try {
				while (reader.readLine() != null) {
					++totalLines;
				}
				reader.close();
			} catch (IOException ex) {
				return;
			}
		} else
			totalLines = 0;
	}

	/** In case of an error report line number. */
	public final void error(SAXParseException exception) throws SAXException {
		// Only records the line and does not throw, so a recoverable error lets parsing go on.
		errorLine = locator.getLineNumber();
	}

	/** In case of a fatal error report line number. */
	public final void fatalError(SAXParseException e) throws SAXException {
		errorLine = locator.getLineNumber();
	}

	/**
	 * Parses the XML file.
	 * 
	 * @param fileName
	 *            the file to parse
	 * @param listener
	 *            the listener to report progress to
	 * @return the root of the created tree
	 */
	public static TreeNode parse(String fileName, ObjectFactory listener)
			throws MelodyException {
		// clear error pointer
		errorLine = 0;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = factory.newSAXParser();
			ProfileXmlParser melodyParser = new ProfileXmlParser(fileName, listener);
			try {
				parser.parse(melodyParser.input, melodyParser);
			} finally {
				// closed whether or not parsing succeeds
				melodyParser.input.close();
			}
			// return root
			return melodyParser.root;
		} catch (Exception e) {
			// catch exceptions during parsing
			String msg = e.getMessage();
			// The message names errorLine, which is the last element or error line seen before the
			// failure.
			throw new MelodyException(bundle
					.getString("could.not.parse.xml.file")
					+ " "
					+ fileName
					+ ".\n"
					+ bundle.getString("error.in.line")
					+ " "
					+ errorLine + (msg != null ? ": " + msg : "!"));
		}
	}

	/** Registers the locator of the parser. */
	public final void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * Resets the progress of the listener.
	 */
	public final void startDocument() throws SAXException {
		listener.setProgress(0);
	}

	/** Sets the progress of the listener to complete. */
	public final void endDocument() throws SAXException {
		listener.setProgress(100);
	}

	/**
	 * Starts an element. If the element is supported by the given object
	 * factory, an object will be created for it and added to the tree (or made
	 * the root of the tree, if there is no root). If not, the element will be
	 * skipped until an element with the same name can be found.
	 */
	public final void startElement(String namespaceURI, String localName,
			String rawName, Attributes atts) {
		// Text is reset at every start tag, so at an end tag it holds only characters after the
		// most recent start tag.
		text = new StringBuffer();
		TreeNode created = null;
		errorLine = locator.getLineNumber();
		if (totalLines != 0)
			listener.setProgress((errorLine * 100) / totalLines);

		// do not accept sub elements if the parent isn't recognized
		if (!accepting)
			return;

		// create an object for this tag
		created = listener.createElement(rawName, atts);
		if (debugEnabled) {
			System.out.println(rawName);
		}
		if (created == null) {
			accepting = false;
			// Skipping ends at the first end tag with this name, so a nested element of the same
			// name ends it early.
			skipUntilTag = rawName;
		} else {
			accepting = true;
			TreeNode node = created;
			if (root == null)
				root = node;
			else
				current.addChild(node);
			current = node;
			skipUntilTag = null;
			// push node on stack
			elementStack.push(node);
		}
	}

	/**
	 * Ends an element. If it was skipped, it will be processed. If it was
	 * added, it will be closed and noticed to be in the parent element again.
	 */
	public final void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		BufferedReader r = null;
		// collect the trimmed lines of the element text
		String result = "";
		if (current != null) {
			if (text.length() > 0) {
				String text = this.text.toString().trim();
				if (text.length() > 0) {
					// Each line is trimmed and ends with a newline. Example: "  a \n b " becomes
					// "a\nb\n".
					r = new BufferedReader(new StringReader(text));
					String line = null;
					try {
						for (line = r.readLine(); line != null; line = r
								.readLine()) {
							result = result.concat(line.trim() + '\n');
						}
						r.close();
					} catch (IOException ex) {
						// keep blank text
					}
				}
			}
		}
		if (!accepting) {
			if (qName.equals(skipUntilTag)) {
				skipUntilTag = null;
				accepting = true;
			}
			return;
		}
		// pop from stack
		Object popped = elementStack.pop();

		// restore last element on stack if possible
		if ((elementStack.size() > 0)
				&& ((popped = elementStack.peek()) instanceof TreeNode)) {
			current = (TreeNode) popped;
		}
	}

	/** This method keeps all text that is entered into the current document. */
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text run in several calls, so pieces are appended.
		if (length > 0)
			text.append(ch, start, length);
	}
}
