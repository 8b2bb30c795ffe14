package velsato.util.xml.oldtools;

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

public class CompatibilityTools
{
  /**
   *  The default value for the version
   */
  private static final String DEFAULT_VERSION = "1.0";
  /**
   * Holds the defaults attribute name for the version.
   */
  private static final String VERSION_ATTRIBUTE_NAME = "version";

  /**
   * Holds the defaults for the namespace index
   */
  private static final int ROOT_ELEMENT_INDEX = 0;
  /**
   * Holds the defaults for the uri.
   */
  private static final String ROOT_ELEMENT_URI = null;
  /**
   * Holds the defaults for the name
   */
  private static final String ROOT_ELEMENT_NAME = "velsato";

  /**
   * The XML context parser to use.
   */
  private static final String DEFAULT_CONTEXT_PARSER = "jibx";

  private static final String OUTPUT_ENCODING = "UTF-8";

  /**
   * Wraps an XML fragment in a <velsato version="1.0"> root and writes it to target; data is
   * encoded as UTF-8 before it is parsed.
   */
  public static void marshalString( String data, OutputStream target )
    throws IOException, XMLException
  {
    // Get the marshalling context
    IMarshallingContext mctx = MarshallingContextFactory.create( DEFAULT_CONTEXT_PARSER, target );

    /*
     * Start the new document with an initial tag.
     */
    mctx.startTagAttributes( ROOT_ELEMENT_INDEX, ROOT_ELEMENT_NAME );
    // Add the version information
    mctx.attribute( ROOT_ELEMENT_INDEX, VERSION_ATTRIBUTE_NAME, DEFAULT_VERSION );
    // The root start tag must be closed with ">" before the copied elements can be written inside
    // it.
    mctx.closeStartContent();

    // Get the unmarshalling context
    // we need a wrapper around the data string to create an InputStream.
    IUnmarshallingContext uctx = UnmarshallingContextFactory.create( DEFAULT_CONTEXT_PARSER,
      new ByteArrayInputStream(
        data.getBytes( OUTPUT_ENCODING )));

    // Parse all of the elements
    copyElements( mctx, uctx );
    // end the document
    mctx.endTag( ROOT_ELEMENT_INDEX, ROOT_ELEMENT_NAME );
    mctx.endDocument();
  }

  /**
   * Copies every element at the current level, with its attributes, trimmed text and children,
   * until the context reports an end of level.
   */
  public static void copyElements( IMarshallingContext mctx, IUnmarshallingContext uctx )
    throws XMLException
  {
    boolean is_end = false;
    try
    {
      is_end = uctx.isEnd();
    }
    catch ( Exception e )
    {
      // Any exception from isEnd is taken as nothing left to copy rather than propagated.
      is_end = true;
    }
    // for each element/subelement do:
    while ( !is_end )
    {
      String subtag = uctx.getElementName();
      String namespace = uctx.getElementNamespace();
      int attr_count = uctx.getAttributeCount();
      // Copy the start tag
      mctx.startTagAttributes( ROOT_ELEMENT_INDEX, subtag );
      // Copy the attributes
      for ( int iCtr = 0; iCtr < attr_count; iCtr++ )
      {
        mctx.attribute( ROOT_ELEMENT_INDEX,
          uctx.getAttributeName( iCtr ), uctx.getAttributeValue( iCtr ));
      }

      // Move past start tag
      uctx.parsePastStartTag( namespace, subtag );

      // Get all text.
      String text = uctx.accumulateText().trim();

      // With no text and no children close with "/>", otherwise close the start with ">".
      boolean no_text;
      // no_text is true only with neither trimmed text nor child elements; it also decides below
      // whether an end tag is written, so a "/>" start never gets one.
      if (( no_text = ( uctx.isEnd() && ( text == null || text.equals( "" )))))
      {
        mctx.closeStartEmpty();
      }
      else
      {
        mctx.closeStartContent();
      }

      // Copy the text
      if ( text != null && text.length() > 0 )
      {
        // Text goes out as CDATA, so markup characters in it are written unchanged.
        mctx.writeCData( text );
      }

      // Copy any child elements we may have.
      while ( !uctx.isEnd() )
      {
        // Each recursive call copies all siblings at the child level, stopping at this element's
        // end tag.
        copyElements( mctx, uctx );
      }
      // Move past the end tag.
      uctx.parsePastEndTag( namespace, subtag );
      // Write the end tag unless the start was closed empty.
      if ( !no_text )
      {
        // Skipped only when the start tag was already emitted as "/>".
        mctx.endTag( ROOT_ELEMENT_INDEX, subtag );
      }
      // update the is_end for the next loop.
      try
      {
        is_end = uctx.isEnd();
      }
      catch ( Exception e )
      {
        is_end = true;
      }
    }
  }

  /**
   * This method takes a string that has been generated through the
   * <code>marshalString( start, target )</code> method above and returns the
   * actual string value.
   *
   * @param  data              The string data to convert.
   * @return                   An output string representing the passed in
   *      value.
   * @throws  IOException      An IO exception occured.
   * @throws  XMLException     There was a problem converting the xml data.
   * @see  removeXMLSettings(String)
   */
  public static String unmarshalString( InputStream data )
    throws IOException, XMLException
  {
    // The stream is read in chunks until its end; the stream is closed either way.
    ByteArrayOutputStream buff_out = new ByteArrayOutputStream();
    byte[] chunk = new byte[4096];
    for ( int len; ( len = data.read( chunk )) != -1; )
    {
      buff_out.write( chunk, 0, len );
    }
    byte[] data_buff = buff_out.toByteArray();
    data.close();
    // Get the unmarshalling context
    IUnmarshallingContext uctx = UnmarshallingContextFactory.create( DEFAULT_CONTEXT_PARSER,
      new ByteArrayInputStream( data_buff ));

    // The new string
    String strDataString = null;
    // Move past the first header
    if ( uctx.isAt( ROOT_ELEMENT_URI, ROOT_ELEMENT_NAME ))
    {
      // Only input whose first element is the velsato root is unwrapped; its version attribute is
      // not checked.
      uctx.parsePastStartTag( ROOT_ELEMENT_URI, ROOT_ELEMENT_NAME );
      // Get all data
      strDataString = buildString( uctx );
      // Now that we have all daughter objects move past the final tag.

      uctx.parsePastEndTag( ROOT_ELEMENT_URI, ROOT_ELEMENT_NAME );
    }
    if ( strDataString == null )
    {
      // Without that root, or with an empty root, the raw bytes are returned as text in the
      // platform default charset.
      strDataString = new String( data_buff );
    }
    return strDataString;
  }

  /**
   * Uniform method to construct the returning string.
   */
  public static String buildString( IUnmarshallingContext uctx )
    throws XMLException
  {
    // Rebuilds the raw XML text of the current level, re-wrapping element text as CDATA; returns
    // null when nothing was collected.
    String strBuffer = "";
    String data;
    // Move through all elements until nothing is left but the end.
    while ( !uctx.isEnd() )
    {
      // Get the element name
      String element_name = uctx.getElementName();
      // and namespace
      String namespace = uctx.getElementNamespace();
      // Get the data that will follow.
      data = uctx.getText().trim();
      // Append it to the buffer.
      strBuffer += data;
      // See if the buffer ends XML empty
      boolean is_xml_empty = strBuffer.trim().endsWith( "/>" );
      // Parse past start
      uctx.parsePastStartTag( namespace, element_name );
      // Get the possible text between this element and another.
      // Also get possible text and CDATA inbetween open and closing tags.
      data = uctx.accumulateText().trim();
      if ( data != null && !data.equals( "" ))
      {
        // For example text a<b comes back as "<![CDATA[a<b]]>".
        strBuffer += "<![CDATA[" + data + "]]>";
      }
      // Get the elements text up to end tag
      data = buildString( uctx );
      // Append it to the buffer.
      if ( data != null )
      {
        strBuffer += data;
      }
      // If the string is not xml empty then append the end tag
      if ( !is_xml_empty )
      {
        // Here getText yields the end tag; it is left out when the start tag already ended with
        // "/>".
        strBuffer += uctx.getText();
      }
      // Get the end tag
      uctx.parsePastEndTag( namespace, element_name );
    }
    // Only return the buffer if it has data.
    if ( strBuffer.equals( "" ))
    {
      // An empty level yields null, which unmarshalString takes as a cue to return the raw input.
      strBuffer = null;
    }
    return ( strBuffer );
  }

  /**
   * This method takes an xml string and a string array and returns the root
   * element's start tag (with its attributes), followed by the concatenated
   * string array values and the matching end tag. The existing content of
   * the root element is skipped and not included. The calling method must make
   * sure the <code>xml_string</code> contains the serialization data exactly
   * right.
   */
  public static String marshalChildren( String xml_string, String[] children_string_array )
    throws XMLException
  {

    // The returned string
    String return_value = xml_string;
    // Get the unmarshalling context
    IUnmarshallingContext uctx = null;
    try
    {
      uctx = UnmarshallingContextFactory.create( DEFAULT_CONTEXT_PARSER,
        new ByteArrayInputStream( xml_string.getBytes( OUTPUT_ENCODING )));
    }
    catch ( UnsupportedEncodingException uee )
    {
      // The fallback encodes with the platform default charset.
      uctx = UnmarshallingContextFactory.create( DEFAULT_CONTEXT_PARSER,
        new ByteArrayInputStream( xml_string.getBytes()));
    }
    // Only bother if there is something to parse
    if ( !uctx.isEnd())
    {
      // The XML will be built here
      String the_string = "";

      // Get the element name.
      String the_element = uctx.getName();
      // get the attributes (which we will need to create the return value)
      int attr_cnt = uctx.getAttributeCount();
      // Only the root start tag is rebuilt; its original children are consumed by buildString
      // below and dropped.
      String attrs = "<" + the_element;
      // Go through all of the attributes and add to <tag> and append in
      // <tag> format.
      for ( int iCtr = 0; iCtr < attr_cnt; iCtr++ )
      {
        String attr_key = uctx.getAttributeName( iCtr );
        String attr_value = uctx.getAttributeValue( iCtr );
        attrs += " " + attr_key + "=" + "\"" + escapeAttribute( attr_value ) + "\"";
      }
      // Append the close to the open tag.
      attrs += ">";
      // Now enter into the element
      uctx.parsePastStartTag( uctx.getNamespace(), uctx.getName());
      // Skip over the existing subelements.
      buildString( uctx );
      // Add the elements passed to this method to the_string.
      for ( int iCtr = 0; iCtr < children_string_array.length; iCtr++ )
      {
        // Children are joined in array order with no separator; an empty array yields "<tag
        // ...></tag>".
        the_string += children_string_array[iCtr];
      }
      // Append the open tag, the_string then the end tag
      return_value = attrs + the_string + "</" + the_element + ">";
    }
    // Return the string.
    return ( return_value );
  }

  /**
   * Escapes the characters that may not appear literally in a quoted attribute value.
   */
  private static String escapeAttribute( String value )
  {
    return value.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( "\"", "&quot;" );
  }

  /**
   * This method will return a string representing the <code>xml_string</code>
   * without a header (i.e. version, encoding). If none exist, the string is
   * returned exactly where it was sent in.
   */
  public static String removeXMLSettings( String xml_string )
  {
    // The ending index of the xml header.
    int sub_end;
    // Only a declaration at position 0 is stripped; for example "<?xml version="1.0"?> <a/>"
    // becomes "<a/>", while leading whitespace leaves the string unchanged.
    if ( xml_string.startsWith( "<?" ))
    {
      // find the end marker of the header
      sub_end = xml_string.indexOf( "?>" );
      // indexOf gives -1 when there is no "?>", and 1 for "<?>", where the "?" is shared with
      // "<?"; both leave the string as it is.
      if ( sub_end >= 2 )
      {
        // Strip the string down.
        xml_string = xml_string.substring( sub_end + 2 ).trim();
      }
    }

    return ( xml_string );
  }

}
