package velsato.util.profile.deprecated.xml;

import java.io.BufferedReader;
import java.io.File;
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

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for XML documents. Is able to create a tree of XMLNode objects according to a
 * given XML file.
 * 
 */
public class XMLReader extends DefaultHandler
{
  /**
   * Resource bundel.
   */
  public static ResourceBundle m_resourceBundle = ResourceBundleFactory.
      getResourceBundle("velsato.util.profile");
  
  /**
   * Prints the names of started elements if set.
   */
  private static boolean debug = false;
  
  /**
   * XML file which is parsed.
   */
  private File file;
  
  /**
   * Root node of the XML structure.
   */
  private XMLNode root = null;
  
  /**
   * The last root which was found.
   */
  private XMLNode lastRoot = null;
  
  /**
   * Stack of XMLNode objects.
   */
  private Stack stack;
  
  /**
   * Tree of XMLNode is valid.
   */
  private boolean validTree = true;
  
  /**
   * Name of the element that could not be decoded.
   */
  private String lastUnknown = null;
  
  /**
   * XMLDecoder to be used.
   */
  private XMLDecoder decoder;
  
  /**
   * Locator for XML file.
   */
  private Locator locator;
  
  /**
   * Number of lines in the XML document.
   */
  private int totalSize;
  
  /**
   * Number of the current line. 
   */
  private static int line;  
  
  /**
   * Stream the document is read from.
   */
  private InputStream in;
  
  /**
   * StringBuffer for characters.
   */
  public StringBuffer buffer;
  
  /**
   * Create an instance of XMLReader for an XML file with the specified name, using
   * a XMLDecoder.
   * 
   * @param xmlFile The XML file.
   * @param decoder The XMLDecoder.
   * @throws FileNotFoundException Thrown if the specified XML file could not be found.
   */
  private XMLReader(String xmlFile, XMLDecoder decoder)
      throws FileNotFoundException
  {
    // Opens the file for parsing. When the decoder has a progress bar, the file is read a second
    // time through a separate reader just to count its lines, which become the denominator for
    // progress. Without a progress bar totalSize stays 0, and startElement then sends no
    // intermediate progress.
    this.decoder = decoder;
    stack = new Stack();
    file = new File(xmlFile);
    this.in = new FileInputStream(file);
    if (decoder.getProgressBar() != null)
    {
      LineNumberReader reader = new LineNumberReader(new FileReader(file));
      try
      {
        while (reader.readLine() != null)
          totalSize++;
        reader.close();
      }
      catch (IOException ioe)
      {
        // On a read error the constructor returns with only the lines counted so far in totalSize.
        return;
      }
    }
    else
    {
      totalSize = 0;
    }
  }
  
  /**
   * Create an instance of XMLReader from an input stream, using a XMLDecoder.
   * 
   * @param in The open InputStream from which the XMLReader reads.
   * @param decoder The XMLDecoder.
   */
  private XMLReader(InputStream in, XMLDecoder decoder)
      throws FileNotFoundException
  {
    // In the stream variant, lines are counted only when there is a progress bar and the stream
    // supports mark and reset. Otherwise totalSize stays 0.
    this.decoder = decoder;
    stack = new Stack();
    this.in = in;
    if (decoder.getProgressBar() != null)
    {
      try
      {
        if (in.markSupported())
        {
          // The mark limit is the number of bytes available without blocking. It has to cover the
          // whole counting pass before reset returns to the mark.
          in.mark(in.available());
          LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
          try
          {
            // The reader is not closed: that would close in, which the parser reads after reset.
            while (reader.readLine() != null)
              totalSize++;
          }
          catch (IOException ioe)
          {
          }
          // Reset goes back to the mark set before counting, which is where the parser begins
          // reading.
          in.reset();
        }
      }
      catch (IOException ioe)
      {
        return;
      }
    }
    else
    {
      totalSize = 0;
    }
  }
  
  /**
   * @see DefaultHandler#error(SAXParseException)
   */
  public void error(SAXParseException spe) throws SAXException
  {
    // Records where the error occurred, for the message built in parseFile. The exception is not
    // rethrown, so recoverable errors do not end the parse.
    line = locator.getLineNumber();
  }
  
  /**
   * @see DefaultHandler#fatalError(SAXParseException)
   */
  public void fatalError(SAXParseException spe) throws SAXException
  {
    // Fatal errors are handled the same way. The line stays in the static field until the next
    // parse resets it.
    line = locator.getLineNumber();
  }
  
  /**
   * Parse the specified file.
   * 
   * @param filename The file to be parsed.
   * @param decoder The XMLDecoder.
   * @return The created XMLNode structure.
   */
  public static XMLNode parseFile(String filename, XMLDecoder decoder)
      throws XMLException
  {
    // line is static, so every parse starts it at 0. If parsing fails before any element or error
    // callback, the message reports line 0.
    line = 0;
    SAXParserFactory factory = SAXParserFactory.newInstance();
    try
    {
      // Turns off loading of external general and parameter entities. A factory that does not
      // recognise these features throws, and parsing then goes on with its defaults.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (Exception e)
    {
      // parser does not support these features
    }
    XMLReader xr = null;
    try
    {
      SAXParser saxp = factory.newSAXParser();
      xr = new XMLReader(filename, decoder);
      // The reader is its own SAX handler and builds the tree into root as callbacks arrive.
      saxp.parse(xr.in, xr);
      xr.in.close();
      // This is null when the outermost element could not be decoded, because root is only ever
      // set from a decoded node.
      return xr.root;
    }
    catch (Exception e)
    {
      if (xr != null)
      {
        try
        {
          xr.in.close();
        }
        catch (IOException ioe)
        {
        }
      }
      // The message has the localized parse-failure text, the file name, the localized line text
      // and the last recorded line. It ends with ": " and the cause message, or with "!" when the
      // cause has none.
      String details = e.getMessage();
      throw new XMLException(m_resourceBundle.getString(
          "could.not.parse.xml.file")
          + " "
          + filename
          + ".\n"
          + m_resourceBundle.getString("error.in.line")
          + " "
          + line
          + (details != null ? (": " + details) : "!"));
    }
  }
  
  /**
   * Parse an InputStream.
   * 
   * @param in The InputStream.
   * @param decoder The XMLDecoder.
   * @return The created XMLNode structure.
   * @throws XMLException
   */
  public static XMLNode parseFile(InputStream in, XMLDecoder decoder)
      throws XMLException
  {
    line = 0;
    SAXParserFactory factory = SAXParserFactory.newInstance();
    try
    {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (Exception e)
    {
      // parser does not support these features
    }
    try
    {
      SAXParser saxp = factory.newSAXParser();
      XMLReader xr = new XMLReader(in, decoder);
      saxp.parse(xr.in, xr);
      xr.in.close();
      return xr.root;
    }
    catch (Exception e)
    {
      String details = e.getMessage();
      // The stream itself, via toString, takes the place of a file name in this message.
      throw new XMLException(m_resourceBundle.getString(
          "could.not.parse.xml.file")
          + " "
          + in
          + ".\n"
          + m_resourceBundle.getString("error.in.line")
          + " "
          + line
          + (details != null ? (": " + details) : "!"));
    }
  }
  
  /**
   * Parse the specified file using a StandardXMLDecoder for the given class and class loader.
   * See {@link #parseFile(String, XMLDecoder) parseFile(String, deco)}.
   */
  public static XMLNode parseFile(String filename, Class superClass,
      ClassLoader classLoader) throws XMLException
  {
    return parseFile(filename, new StandardXMLDecoder(superClass,
        classLoader, "velsato.util.profile.deprecated.xml", null));
  }
  
  /**
   * The locator supplies the line numbers used for progress, node lines and error messages. The
   * element and error callbacks assume it has been set.
   */
  public void setDocumentLocator(Locator locator)
  {
    this.locator = locator;
  }
  
  /**
   * @see DefaultHandler#startDocument()
   */
  public void startDocument() throws SAXException
  {
    // The values 0 and 100 bracket the per-element updates, so the decoder reaches 100 even when
    // totalSize is 0.
    decoder.setProgress(0);
  }
  
  /**
   * @see DefaultHandler#endDocument()
   */
  public void endDocument() throws SAXException
  {
    decoder.setProgress(100);
  }
  
  /**
   * @see DefaultHandler#startElement(String, String, String, Attributes)
   */
  public void startElement(String namespaceURI, String lName, // local name
      String qName, // qualified name
      Attributes attrs)
  {
    // Text collection starts over at each element start. characters appends to this buffer until
    // the next start.
    buffer = new StringBuffer();
    XMLNode node = null;
    line = locator.getLineNumber();
    if (totalSize != 0)
      decoder.setProgress(line * 100 / totalSize);
    // While inside an element the decoder rejected, nested elements are neither decoded nor
    // pushed.
    if (!validTree)
    {
      return;
    }
    node = decoder.decodeEntry(qName, attrs);
    if (debug)
      System.out.println(qName);
    // A null result from decodeEntry starts skipping. The element's name is kept so that its end
    // tag can end the skip.
    validTree = node != null;
    if (validTree)
    {
      node.setLine(line);
      // The first decoded element becomes the root. Every later one is added as a child of the
      // element currently open.
      if (root == null)
        root = node;
      else
        lastRoot.add(node);
      lastRoot = node;
      lastUnknown = null;
      // The node is pushed so that endElement can make the enclosing node current again.
      stack.push(node);
    }
    else
    {
      lastUnknown = qName;
    }
  }
  
  /**
   * @see DefaultHandler#endElement(String, String, String)
   */
  public void endElement(String namespaceURI, String sName, // simple name
      String qName // qualified name
      ) throws SAXException
  {
    // Whitespace-only text is ignored. Otherwise the whole text is trimmed, then each line is
    // trimmed and ended with a newline. For example, "  a \n   b  " becomes "a\nb\n".
    if (validTree && lastRoot != null && buffer.length() > 0)
    {
      // collect the embedded text line by line
      String s = buffer.toString();
      s = s.trim();
      if (s.length() > 0)
      {
        BufferedReader buf = new BufferedReader(new StringReader(s));
        String read = "";
        try
        {
          do
          {
            s = buf.readLine();
            if (s != null)
            {
              s = s.trim(); // remove blanks form beginning and end
              read = read.concat(s + "\n");
            }
          }
          while (s != null);
          lastRoot.setEmbeddedText(read);
          buf.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }
    buffer.setLength(0);
    if (!validTree)
    {
      // The first end tag whose name matches the skipped element ends skipping. Nothing was pushed
      // for it, so the stack is left alone.
      if (qName.equals(lastUnknown))
      {
        lastUnknown = null;
        validTree = true;
      }
      return;
    }
    // Pops the element being closed. Its parent becomes current again and is passed to
    // decoder.endEntry. Closing the root empties the stack, so endEntry is not called there.
    stack.pop();
    if (stack.size() > 0)
    {
      Object last = stack.peek();
      if (last instanceof XMLNode)
      {
        lastRoot = (XMLNode) last;
        decoder.endEntry(lastRoot);
      }
    }
  }
  
  /**
   * SAX may deliver one run of text in several calls, so the chunks are appended rather than
   * stored.
   */
  public void characters(char[] buf, int offset, int len) throws SAXException
  {
    if (len > 0)
    {
      buffer.append(buf, offset, len);
    }
  }
}
