package velsato.tools.PictureEdit;

import java.io.Writer;

/**
 * This class extends {@link XmlWriter} by indentation and escaping
 * capabilities.
 */
public final class IndentedXmlWriter extends XmlWriter {

  /**
   * Sink for all written characters.
   */
  private Writer out;

  /**
   * Converter for text fragments and attribute values.
   */
  private TextEmitter escaper;

  /**
   * Pretty-print output (indentation, tags on new lines)?
   */
  private boolean indenting;

  /**
   * Characters for a line break and indentation. The initial fraction
   * of this buffer contains the line break characters, the rest of the
   * buffer contains the fill characters for the indentation.
   */
  private char[] indentBuffer;

  /**
   * Length of the line break sequence, at the beginning of the
   * indentation buffer.
   */
  private int newLineLength;

  /**
   * Number of characters per nesting level for indentation.
   */
  private int indentSize;

  /**
   * Creates a new indenting XML writer.
   *
   * @see XmlWriter
   */
  public IndentedXmlWriter(String[] initialNamespaces) {
    super(initialNamespaces);
  }

  /**
   * Sets the sink for written characters. A previous sink is closed.
   *
   * @param outputStream  the character stream to use
   * @param textVisitor  the converter for text and attribute values
   */
  public final void setOutput(java.io.Writer outputStream, TextEmitter textVisitor) {

    // Errors from closing the previous sink are ignored, so the new sink is installed even when
    // the old one fails to close.
    try {
      closeOutput();

    } catch (java.io.IOException ioEx) {
      // ignore exception
    }

    out = outputStream;
    escaper = textVisitor;
    // The writer state is reset only after the new sink and escaper are in place.
    reset();
  }


  /**
   * Sets the indentation parameters of this indenting writer.
   *
   * @param eles  number of level elements per hierarchy level,
   * a negative value disables indentation
   * @param newLine  text for new line breaks, or <code>null</code>
   * @param ch  the character to fill the not yet used part of the
   * indentation
   */
  public final void setIndentation(int eles, String newLine, char ch) {

    // A negative count disables indentation but keeps the buffer and sizes from an earlier call.
    if (eles < 0) {
      indenting = false;

    } else {
      if (newLine == null)
        newLine = "\n";

      indenting = true;
      // Example: newLine "\n" and eles 2 give a 21-character buffer: the line break, then 20 fill
      // characters, enough for 10 levels before the buffer grows.
      newLineLength = newLine.length();
      indentSize = eles;

      // take one hierarchy level as 10 characters for
      // initial size of the allocated buffer
      final char[] newIndentBuffer =
          indentBuffer = new char[newLine.length() + 10 * eles];

      // The line break comes first, so any prefix of the buffer starts with a full line break.
      for (int i = 0; i < newIndentBuffer.length; ++i) {
        if (i < newLine.length())
          newIndentBuffer[i] = newLine.charAt(i);
        else
          newIndentBuffer[i] = ch;
      }
    }
  }

  /**
   * Writes some text to the stream, without escaping.
   *
   * @param s  the characters to write
   */
  public final void writeText(String s)
      throws java.io.IOException {

    // Nothing is escaped here, so the caller must pass well-formed XML text.
    out.write(s);
  }

  /**
   * Writes a character to the stream, without escaping.
   *
   * @param c  the character to write
   */
  public final void writeChar(char c)
      throws java.io.IOException {

    out.write(c);
  }

  public final void bindPrefix(int ix, String localName) {
    // prefix is not written
  }

  public final void ignoreNamespace(int ix) {
    // namespace URI is not written
  }

  /**
   * Writes the prefix of a namespace URI to the stream, followed
   * by ':' if the prefix is not empty.
   *
   * @param  ix  index of a namespace URI in the text pool
   * @throws java.io.IOException  when the namespace URI has not
   * been declared
   */
  public final void writeNamespaceIndex(int ix)
      throws java.io.IOException {

    try {
      // A null prefix for an undeclared URI makes length() throw, and that is reported as an
      // IOException.
      String prefix = getPrefix(ix);
      // An empty prefix stands for the default namespace, so no ':' is written.
      if (prefix.length() > 0) {
        out.write(prefix);
        out.write(':');
      }

    } catch (NullPointerException npEx) {
      throw new java.io.IOException("Namespace URI has not been declared.");
    }
  }

  /**
   * Writes some text to the stream through the escaper.
   *
   * @param s  the characters to write
   */
  public final void writeEscaped(String s)
      throws java.io.IOException {

    escaper.writeHeader(s, out);
  }

  /**
   * Writes some text to the stream.
   *
   * @param s  the characters to write
   */
  public final void writeText2(String s)
      throws java.io.IOException {

    // Closes an open start tag before writing the text, as XmlSerializer requires.
    startContent();
    escaper.writeBody(s, out);
  }

  /**
   * Writes arbitrary text to the stream, as a CDATA section.
   *
   * @param s  the characters to write
   */
  public final void writeCData(String s)
      throws java.io.IOException {

    // Closes an open start tag before the CDATA section is written.
    startContent();
    escaper.writeFooter(s, out);
  }

  /**
   * Writes a line break and the indentation for the current level
   * plus the given delta, if indentation is enabled. The indentation
   * buffer is enlarged when needed.
   *
   * @param eleDelta  number of level elements to add to the
   * current level
   */
  public final void writeIndentation(int eleDelta)
      throws java.io.IOException {

    if (indenting) {
      // Example: line break length 1, depth 3, eleDelta 1 and indentSize 2 give 1 + 4 * 2 = 9
      // characters.
      int logicalLength = newLineLength + (depth + eleDelta) * indentSize;
      if (logicalLength > indentBuffer.length) {
        // increase size of buffer, filling it with fill characters
        char[] newIndentBuffer = new char[Math.max(logicalLength,
            indentBuffer.length * 2 - newLineLength)];

        System.arraycopy(indentBuffer, 0,
            newIndentBuffer, 0,
            indentBuffer.length);

        // Copies the first fill character, so the new tail matches the fill character given to
        // setIndentation.
        for (int i = indentBuffer.length; i < newIndentBuffer.length; ++i)
          newIndentBuffer[i] = newIndentBuffer[newLineLength];

        indentBuffer = newIndentBuffer;
      }

      out.write(indentBuffer, 0, logicalLength);
    }
  }

  /**
   * Writes a separating newline for pretty-printing. The
   * newline sequence and any indentation is omitted if pretty-
   * printing is disabled.
   */
  public final void writeNewLine()
      throws java.io.IOException {

    writeIndentation(0);
  }

  /**
   * Closes and releases the current output, if any.
   */
  public final void closeOutput()
      throws java.io.IOException {

    if (out != null) {
      out.close();
      // Clearing the field makes a second close do nothing.
      out = null;
    }
  }

}
