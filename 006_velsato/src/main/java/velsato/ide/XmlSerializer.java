package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Utility class for reading and writing information in XML format.
 * This class implements a number of convenience methods that reduce 
 * the complexity of reading and writing a number of elements in one 
 * go.
 */
public final class XmlSerializer
{


  /** Binding format name for jibx */
  private static final String BINDNG = "jibx";

  /**
   * XML namespace used. Currently, we do not use an XML namespace at all.
   */
  private static final String namespace = null;

  
  /**
   * Writes the XML content to a stream and wraps all elements in a "velsato"
   * tag. Note that the result is only valid XML if there is only one element in
   * the "contents" string.
   * 
   * @param contents
   *          XML elements to write
   * @param out
   *          stream the wrapped XML is written to
   * @throws IOException
   * @throws XMLException
   */
  public static void writeXml (final String contents,
      final OutputStream out) 
      throws IOException, XMLException
  {
    IMarshallingContext mctx = MarshallingContextFactory.create (BINDNG, out);
    
    // Start root element tag:
    mctx.startTagAttributes (
        0, "velsato"); //$NON-NLS-1$
    // Every document written here carries version 1.0 on its velsato root element.
    mctx.attribute (0, "version", "1.0");
    mctx.closeStartContent ();
    
    // Write element tags:
    IUnmarshallingContext umctx = UnmarshallingContextFactory.create(BINDNG,
        new ByteArrayInputStream(contents.getBytes("UTF-8")));
    
    // contents is reparsed as UTF-8 on its own and copied element by element into the wrapper.
    copyElements (mctx, umctx);
    
    // Close root element tag:
    mctx.endTag (0, "velsato"); //$NON-NLS-1$
    
    mctx.endDocument ();
  }


  
  /**
   * Copy all elements of the the unmarshalling context to the marshalling
   * context.
   * <p>
   * This method enables writing manually to a stream that will be used for the
   * marshalling.
   * 
   * @param mctx
   *          marshalling context
   * @param umctx
   *          unmarshalling context pointing to an element that will be copied
   * @throws XMLException
   *           if reading the element or writing to the stream fails
   */
  public static void copyElements (IMarshallingContext mctx,
      IUnmarshallingContext umctx) throws XMLException
  {
    boolean end;
    
    try
    {
      // An exception while checking for the end counts as no more elements, so input that cannot
      // be read writes nothing.
      end = umctx.isEnd();
    }
    catch (Exception e)
    {
      end = true;
    }
    
    do {
      if (end)
      {
        break;
      }

      // start tag
      String name = umctx.getElementName();
      String ns = umctx.getElementNamespace();
      
      int nAtt = umctx.getAttributeCount();
      mctx.startTagAttributes (0, name);
      for (int i = 0; i < nAtt; i++) {
        mctx.attribute (0, umctx.getAttributeName (i), umctx.getAttributeValue (i));
      }
      
      // This moves inside the element so accumulateText reads its direct text.
      umctx.parsePastStartTag(ns, name);
      
      boolean isEmpty;
      // The text is trimmed, so whitespace-only content counts as no text.
      String data = umctx.accumulateText().trim();
      // An element with neither text nor children is written self-closed, so <a></a> becomes <a/>.
      if (umctx.isEnd() && (data == null || data.equals("")))
      {
        mctx.closeStartEmpty ();
        isEmpty = true;
      }
      else
      {
        mctx.closeStartContent ();
        isEmpty = false;
      }
      if (data != null && data.length() > 0) {
        // Text is written as CDATA, so markup characters in it stay literal.
        mctx.writeCData (data);
      }

      // children
      while (!umctx.isEnd()) {
        // The recursive call copies all siblings up to the parent's end tag, so this loop normally
        // runs once.
        copyElements(mctx, umctx);
      }
      
      umctx.parsePastEndTag(ns, name);
      // end tag
      if (!isEmpty) {
        mctx.endTag (0, name);
      }
      
      try
      {
        end = umctx.isEnd();
      }
      catch (Exception e)
      {
        end = true;
      }
    } while (!end);
  }

  /**
   * Reads the contents of the input stream.
   * 
   * @param in
   *          Input stream.
   * @return The content of the "velsato" root tag, or the whole stream
   *         content if there is no such content.
   * @throws IOException
   *           If an I/O error occurs
   * @throws XMLException
   *           If an XML parsing error occurs
   */
  public static String readXml (InputStream in) 
      throws IOException, XMLException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
    byte[] chunk = new byte[4096];
    for (int n; (n = in.read (chunk)) != -1;)
    {
      bytes.write (chunk, 0, n);
    }
    byte[] buffer = bytes.toByteArray ();
    // The stream is closed here, so callers cannot read from it afterwards.
    in.close ();

    IUnmarshallingContext rd = UnmarshallingContextFactory.create (BINDNG,
        new ByteArrayInputStream (buffer));
    String xmlValue = null;
    // Without a velsato root, nothing is parsed and the whole input is returned as text.
    if (rd.isAt (namespace, "velsato"))
    {
      rd.parsePastStartTag (namespace, "velsato");
      // first find the first element
      xmlValue = readElementText (rd);
      rd.parsePastEndTag (namespace, "velsato");
    }
    // This is also the fallback when the root is empty, because readElementText returns null for
    // no text.
    if (xmlValue == null)
    {
      // This decodes with the platform default charset.
      xmlValue = new String (buffer);
    }
    return xmlValue; 
  }

  /**
   * Recursive function for reading the character data of one element and its
   * sub-elements. The parsing context has to be &quot;positioned&quot; in the
   * opening tag of the element before calling this function, as it uses
   * <code>accumulateText()</code>.
   * <p>
   * This function is based on {@link IUnmarshallingContext#accumulateText()}
   * but does not stop the parsing process when a sub-element starts.
   * 
   * @param rd
   *          parsing context, located at the xml element start tag
   * @return the accumulated text
   */
  public static String readElementText (IUnmarshallingContext rd) 
      throws XMLException
  {
    String text = ""; //$NON-NLS-1$
    while (!rd.isEnd())
    {
      String name = rd.getElementName();
      String ns = rd.getElementNamespace();
  
      text = text + rd.getText ().trim ();
  
      // A start tag whose text ends in "/>" gets no end tag appended below.
      boolean isEmptyTag = text.trim().endsWith ("/>");
      
      rd.parsePastStartTag(ns, name);
      
      String childText = rd.accumulateText ().trim ();
      if (childText != null && !childText.equals (""))
      {
        // Direct text is wrapped in CDATA so it survives being inserted back into XML.
        text = text + "<![CDATA[" + childText + "]]>";
      }
      
      String subText = readElementText (rd);
      if (subText != null)
      {
        text = text + subText;
      }
      if (!isEmptyTag)
      {
        text = text + rd.getText (); // append end tag
      }
      
      rd.parsePastEndTag(ns, name);
    }
    
    // An empty result maps to null, which readXml treats as no content.
    if (text.equals (""))
    {
      return null;
    }
    return text;
  }
  
  /**
   * Wrap contents in a tag with the same name as the original tag.
   * 
   * @param xml
   *          String. XML representation that should be wrapped.
   * @param contents
   *          Array of String. Each string contains serialized XML content that
   *          should be inserted in the wrapping.
   * @return String
   */
  public static String wrapContent (String xml, String[] contents) 
  throws XMLException
  {
    IUnmarshallingContext rd;
    try
    {
      rd = UnmarshallingContextFactory.create (BINDNG,
          new ByteArrayInputStream (xml.getBytes("UTF-8")));
    }
    catch (UnsupportedEncodingException e)
    {
      // should never occur
      rd = UnmarshallingContextFactory.create (BINDNG,
          new ByteArrayInputStream (xml.getBytes()));
    }
    
    // With no element to wrap, the input is returned as given.
    if (rd.isEnd())
    {
      return xml;
    }
    else
    {
      String content = ""; //$NON-NLS-1$
      String tag = rd.getName();
  
      int nAtt = rd.getAttributeCount();
  
      // This rebuilds the original start tag with all its attributes, for example <item id="3">.
      String attr = "<" + tag; //$NON-NLS-1$
      for (int i = 0; i < nAtt; i++)
      {
        String name = rd.getAttributeName(i);
        String value = rd.getAttributeValue(i).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        attr = attr + " " + name + "=\"" + value + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
      attr = attr + ">"; //$NON-NLS-1$
  
      // The original element content is read past and discarded; only the new contents go inside.
      rd.parsePastStartTag(rd.getNamespace(), rd.getName());
      // skip the original element content
      readElementText (rd);
      for (int i = 0; i < contents.length; i++)
      {
        content = content + contents[i];
      }
      // For example, tag item with contents {"<a/>", "<b/>"} gives <item ...><a/><b/></item>.
      content = attr + content + "</" + tag + ">"; //$NON-NLS-1$ //$NON-NLS-2$
  
      return content;
    }
  }

  /**
   * Strip off an xml-header from an xml contents String.
   * 
   * @param xml
   *          XML string.
   * @return String without xml header, e.g. "<?xml version="1.0"
   *         encoding="UTF-8" ?>\r\n"
   */
  public static String stripXmlHeader (String xml)
  {
    // Only a header at the very start is removed; leading whitespace keeps it in place.
    if (xml.startsWith ("<?"))
    {
      int index = xml.indexOf ("?>");
      if (index >= 2)
      {
        // index is not -1 and we must have at least 2 characters before
        xml = xml.substring (index + 2).trim ();
      }
      // else e.g. if xml == "<"
    }
    
    return xml;
  }

}
