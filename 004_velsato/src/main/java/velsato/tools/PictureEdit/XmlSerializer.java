package velsato.tools.PictureEdit;

import java.io.IOException;

/**
 * Interface for writing an .XML document using an indenting writer.
 */
public interface XmlSerializer {

  /**
   * Sets the indentation parameters of this indenting writer.
   *
   * @param eles  number of level elements per hierarchy level
   * @param newLine  text for new line breaks, or <code>null</code>
   * @param ch  the character to fill the not yet used part of the
   * indentation
   */
  void setIndentation(int eles, String newLine, char ch);

  /**
   * Writes an attribute (name-value pair) after a start tag.
   *
   * @param index  the attribute namespace
   * @param name  the attribute's local name
   * @param value  the attribute value
   */
  void writeAttribute(String index, String name, String value) throws IOException;

  /**
   * Writes a namespace declaration.
   *
   * @param index  a namespace URI index within the text pool
   * @param prefix  the prefix
   */
  void writeNamespace(int index, String prefix) throws IOException;

  /**
   * Starts writing an XML element.
   *
   * @param eleIndex  the index of the element's namespace
   * @param localName  the element's local name
   * @param nsStart  namespace indexes to declare
   * @param nsEnd  namespace prefixes to declare
   * @throws IOException  when the namespace has not been declared
   */
  void writeStartElement(int eleIndex, String localName,
                                 int[] nsStart, String[] nsEnd) throws IOException;

  /**
   * Writes an element with text content.
   *
   * @param ix  the index of the element's namespace
   * @param pr  the element's local name
   * @param loc  the text content
   */
  void writeElementName(int ix, String pr, String loc) throws IOException;

  /**
   * Flushes the pending output.
   */
  void flushOutput() throws IOException;

  /**
   * Ends the current document.
   */
  void endDocument() throws IOException;

  /**
  * Writes a namespace prefix followed by a name.
  *
  * @param  ix  index of a namespace URI in the text pool
  * @param  loc  the local name
  */
  void writePrefix(int ix, String loc) throws IOException;

  /**
   * Writes a qualified name to the stream: prefix (optional),
   * separator, local name.
  */
  void writeQualifiedName(int ix, String loc) throws IOException;

  /**
   * Writes some text to the stream.
   * If a start tag header is open, this is closed
   * before printing the text.
   *
   * @param s  the characters to write
   */
  void writeTextContent(String s) throws IOException;

  /**
   * Writes arbitrary text to the stream, as a CDATA section.
   * If a start tag header is open, this is closed before
   * printing the CDATA section.
   *
   * @param s  the characters to write
   */
  void writeCData(String s) throws IOException;

  /**
   * Writes a separating newline for pretty-printing. The
   * newline sequence and any indentation is omitted if pretty-
   * printing is disabled.
   */
  void writeNewLine() throws IOException;

  /**
   * Closes the output.
   */
  void closeOutput() throws IOException;

  /**
   * Resets this writer.
   */
  void reset();

  /**
   * Retrieves the current binding of a namespace URI.
   *
   * @param ix  index of the URI in the text pool
   * @return the prefix bound to the URI
   */
  String lookupPrefix(int ix);
}
