package velsato.tools.PictureEdit;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Marshals to XML through a serializer chosen by output encoding. The serializer is reused as long
 * as the same writer type fits.
 */
public final class XmlMarshaller {

  /** number of fixed namespace prefixes */
  private int namespaceCount;

  /** namespace prefixes */
  private String[] prefixes;

  /** stack of namespaces and elements */
  private Marker2[] elements;

  /** attribute names handed to the writers */
  private String[] attributeNames;

  /** number of objects on the stack */
  private int depth;

  /** objects */
  private Object[] stack;

  /** indentation */
  private int indent;
  private String newline;
  private char indentChar;

  /** current serializer */
  private XmlSerializer writer;

  /**
   * Constructs a marshaller.
   *
   * @param namespaces 
   * @param prefix 
   * @param attributes 
   * @param normalizing 
   */
  public XmlMarshaller(String[] namespaces, String[] prefix, String[] attributes, MarshalOptions normalizing) {

    // set fixed namespaces
    namespaceCount = prefix.length;
    // The first prefix.length slots hold fixed namespaces, which reset() keeps. prefix must not be
    // longer than namespaces, or arraycopy throws.
    elements = new Marker2[namespaces.length];
    prefixes = new String[namespaces.length];
    System.arraycopy(prefix, 0, prefixes, 0, prefix.length);

    // storage
    attributeNames = attributes;
    stack = new Object[20];

    // default is no indent
    indent = -1;
    // An indent of -1 means no indentation until setIndent is called.
    indentChar = ' ';
    newline = "\n";
  }

  /** get an escaper */
  private static TextEmitter getEscaper(String encoding) throws ChainedException {

    // UTF-8 and all UTF-16 variants use the Utf8Escaper. An unknown encoding throws here, before
    // any writer or output is touched.
    if (!encoding.equalsIgnoreCase("UTF-8") && !encoding.equalsIgnoreCase("UTF-16") &&
                    !encoding.equalsIgnoreCase("UTF-16BE") &&
                    !encoding.equalsIgnoreCase("UTF-16LE"))
    {
      // supported output encodings
      if (encoding.equalsIgnoreCase("ISO-8859-1")) {
        return Latin1Escaper.getInstance();
      }
      if (encoding.equalsIgnoreCase("US-ASCII")) {
        return XmlEscaper.getInstance();
      }
      throw new ChainedException("No character escaper defined for encoding " + encoding);
    }

    // unicode encodings
    return Utf8Escaper.getInstance();
  }

  private void writeWithEscaper(OutputStream out, String encoding, TextEmitter escaper) throws ChainedException {
    try {

      // default encoding
      if (encoding == null) encoding = "UTF-8";

      // allocate new writer
      if (!(writer instanceof IndentedXmlWriter)) {
        // A writer of another type, such as one left from UTF-8 output, is replaced. An existing
        // IndentedXmlWriter keeps its settings.
        writer = new IndentedXmlWriter(this.attributeNames);
        writer.setIndentation(this.indent, this.newline, this.indentChar);
      }

      // OutputStreamWriter throws UnsupportedEncodingException, an IOException, for names the JVM
      // does not know; it is wrapped below.
      BufferedWriter xmlEncoder = new BufferedWriter(new OutputStreamWriter(out, encoding));

      // set encoder
      ((IndentedXmlWriter)writer).setOutput(xmlEncoder, escaper);

      // reset depth
      reset();

    } catch (IOException ex) {
      throw new ChainedException("Error setting output", ex);
    }
  }

  /** set the output stream and encoding, UTF-8 and ISO-8859-1 use dedicated writers */
  public final void setOutput(OutputStream out, String encoding) throws ChainedException {

    // default encoding
    if (encoding == null) encoding = "UTF-8";

    // Matching ignores case, so "utf-8" also gets the dedicated writer.
    if ("UTF-8".equalsIgnoreCase(encoding)) {

      // allocate new writer
      if (!(writer instanceof XmlUtf8Writer)) {
        writer = new XmlUtf8Writer(this.attributeNames);
        writer.setIndentation(this.indent, this.newline, this.indentChar);
      }

      // set output and reset depth
      ((XmlUtf8Writer)writer).setOutput(out);
      // Reset after switching output so each document starts at depth 0 with fresh element
      // markers.
      reset();
      return;
    }
    if ("ISO-8859-1".equalsIgnoreCase(encoding)) {

      // allocate new writer
      if (!(writer instanceof XmlLatin1Writer)) {
        writer = new XmlLatin1Writer(this.attributeNames);
        writer.setIndentation(this.indent, this.newline, this.indentChar);
      }

      // set output and reset depth
      ((XmlLatin1Writer)writer).setOutput(out);
      reset();
      return;
    }

    // writer with generic escaper
    writeWithEscaper(out, encoding, getEscaper(encoding));
  }

  /** set indentation */
  public final void setIndent(int depth) {
    if (writer != null) writer.setIndentation(depth, newline, indentChar);
    // Stored as well so that writers created later by setOutput pick up the same indent.
    indent = depth;
  }

  private void reset() {

    // reset depth for elements or namespace
    if (writer != null) writer.reset();

    // remove markers
    for(int i = namespaceCount; i < elements.length; i++) {
      // Starts at namespaceCount so the fixed namespace markers survive between documents.
      elements[i] = null;
    }

    // reset stack
    for(int i = 0; i < stack.length; i++) {
      stack[i] = null;
    }

    // start at stack bottom
    depth = 0;
  }

  /** Append xml declaration */
  public final void writeXmlDeclaration(String encoding, Boolean standalone) throws ChainedException {
    try {
      // standalone might be null for no standalone declaration
      String alone = null;
      // A null standalone leaves alone null, meaning no standalone declaration.
      if (standalone != null) alone = (standalone.booleanValue() ? "yes" : "no");
      writer.writeAttribute("1.0", encoding, alone);
    } catch (IOException ex) {
      throw new ChainedException("Error writing marshalled document", ex);
    }
  }

  /** finish the document */
  public final void endDocument() throws ChainedException {
    try {
      writer.closeOutput();
    } catch (IOException ex) {
      throw new ChainedException("Error writing marshalled document", ex);
    }
  }

  //===== read access =====//

  /** get the quoted attribute name with its namespace, for messages */
  private String getAttributePrefix(int prefix, String name) {
    String prefixName;
    // A null or empty prefix gives "name"; otherwise the result is "{prefix}name".
    if (((prefixName = writer.getPrefix(prefix)) == null) || "".equals(prefixName)) return "\"" + name + "\"";
    return "\"{" + prefixName + "}" + name + "\"";
  }

  /** write attribute name */
  public final XmlMarshaller writeAttribute(int prefix, String name) throws ChainedException
  {
    try {
      writer.writePrefix(prefix, name);
    } catch (IOException ex) {
      throw new ChainedException("Error writing marshalled document", ex);
    }
    return this;
  }

  /** write namespace prefix */
  public final XmlMarshaller writeNamespace(int prefix, String name) throws ChainedException {
    try {
      writer.writeNamespace(prefix, name);
    } catch (IOException ex) {
      throw new ChainedException("Error writing marshalled document", ex);
    }
    return this;
  }

  /** write an attribute value, reports null values with the current object type */
  public final XmlMarshaller writeAttributeValue(int prefix, String name, String value) throws ChainedException
  {
    try {
      writer.writeElementName(prefix, name, value);

    // illegal character
    } catch (IOException ex) {
      throw new ChainedException("Error writing marshalled document", ex);

    // null element value
    } catch (Exception ex) {
      // Reached for non-IO failures. A null value is reported with the type of the object on top
      // of the stack.
      String attributeName = getAttributePrefix(prefix, name);
      if (value == null) {
        throw new ChainedException("null value for attribute " + attributeName + " from object of type " + (currentElement() == null ? "null" : currentElement().getClass().getName()));
      }
      throw new ChainedException("Exception while marshalling attribute " + attributeName, ex);
    }
    return this;
  }

  /** write start element */
  public final XmlMarshaller writeStartElement() throws ChainedException {
    try {
      writer.flushOutput();
    } catch (IOException ex) {
      throw new ChainedException("Error writing marshalled document", ex);
    }
    return this;
  }

  /** write end element */
  public final XmlMarshaller writeEndElement() throws ChainedException {
    try {
      writer.endDocument();
    } catch (IOException ex) {
      throw new ChainedException("Error writing marshalled document", ex);
    }
    return this;
  }

  /** write a simple string */
  public final XmlMarshaller writeString(String value) throws ChainedException {
    try {
      writer.writeText(value);
    } catch (IOException ex) {
      throw new ChainedException("Error writing marshalled document", ex);
    }
    return this;
  }

  /** write an integer */
  public final XmlMarshaller writeInt(int value) throws ChainedException {
    writeString(Integer.toString(value));
    return this;
  }

  /** write attribute name */
  public final XmlMarshaller writeAttributeRaw(int prefix, String name) throws ChainedException {
    try {
      writer.writeQualifiedName(prefix, name);
    } catch (IOException ex) {
      throw new ChainedException("Error writing marshalled document", ex);
    }
    return this;
  }

  /** write a CDATA section */
  public final XmlMarshaller writeCData(String value) throws IOException {
    try {
      writer.writeCData(value);
    } catch (NullPointerException ex) {
      // Only an NPE with a null value becomes an IOException; any other NPE is rethrown unchanged.
      if (value== null) throw new IOException("Null value writing CDATA from object of type " + (currentElement() == null ? "null" : currentElement().getClass().getName()));
      throw ex;
    }
    return this;
  }

  /** write a field value */
  public final XmlMarshaller writeText(String value) throws IOException {
    try {
      writer.writeText(value);
    } catch (NullPointerException ex) {
      if (value== null) throw new IOException("Null value writing text content from object " + (currentElement() == null ? "null" : currentElement().getClass().getName()));
      throw ex;
    }
    return this;
  }

  /** write an element with a list of (prefix,name) attribute symbols */
  public final XmlMarshaller writeAttributeList(int prefixIndex, String name, int[] prefixes, String[] names) throws ChainedException {
    try {
      writer.writeStartElement(prefixIndex, name, prefixes, names);
    } catch (IOException ex) {
      throw new ChainedException("Error writing marshalled document", ex);
    }
    return this;
  }

  //===== internal =====//

  /** the object on top of the stack, null if empty */
  private Object currentElement() {
    // depth counts entries, so the top object is at depth - 1.
    if (depth > 0) return stack[depth -1];
    return null;
  }

}
