/*
 * Writer that encodes XML text as UTF-8 onto an OutputStream, optionally inside a single zip
 * entry. The underlying writer is opened lazily by the first write, flush or close, so
 * construction only stores the stream. Fluent append helpers write raw text, indentation and
 * attributes. writeText and the static helpers escape markup characters and turn control,
 * non-ASCII, quote and apostrophe characters into hex character references. Each IOException is
 * rethrown unchecked as a LocatedException.
 */
package velsato.editor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * This class is used to perform simple XML opperations for a java.io.Writer
 * 
 */
public class XmlWriter
    extends Writer {

  private static final int indentMax = 50;
  /**
   * Entry i holds i spaces for i from 0 to 49, built by the static initializer.
   */
  private static String[] indentCache = new String[indentMax];

  private OutputStream output;
  private Writer writer;
  private ZipOutputStream zipStream;
  private boolean zipped;
  /**
   * Total chars handed to the write methods, counted before each delegate call.
   */
  private int charCount;

  public final XmlWriter appendObject(Object obj) {
    this.write(String.valueOf(obj));
    return this;
  }

  public final XmlWriter appendChar(char c) {
    this.write(c);
    return this;
  }

  public final XmlWriter appendIndent(int i) {
    this.write(getIndent(i));
    return this;
  }

  /**
   * Writes key="value" with the value fully escaped, so a newline inside it becomes &#xa;; the key
   * is written unchanged.
   */
  public final XmlWriter writeAttribute(String key, String value) {
    this.write(key);
    this.write('=');
    this.write('"');
    this.writeText(value);
    this.write('"');
    return this;
  }

  public final XmlWriter writeText(String value) {
    try {
      writeEscapedString(this, value, true);
    } catch (IOException ioe) {
      throw toXmlException(ioe);
    }
    return this;
  }

  public static void writeEscapedString(Writer writer, String string,
      boolean allEscaped) throws IOException {
    int sum = string.length();
    for (int i = 0; i < sum; i++) {
      char c = string.charAt(i);
      writeEscapedChar(writer, c, allEscaped);
    }
  }

  public static void writeEscapedChar(Writer writer, int charCode,
      boolean allEscaped) throws IOException {
    // Control chars, chars above 126, apostrophe and quote become hex references, e.g. '"' gives
    // "&#x22;". With allEscaped false, LF, CR and TAB pass through unchanged.
    if ((charCode < 32) || (charCode > 126) || (charCode == 39)
        || (charCode == 34)) {
      // These three pass-throughs apply only when allEscaped is false; writeText always passes
      // true.
      if (!allEscaped) {
        if (charCode == 10) {
          writer.write(10);
          return;
        }
        if (charCode == 13) {
          writer.write(13);
          return;
        }
        if (charCode == 9) {
          writer.write(9);
          return;
        }
      }

      // For example, é (233) becomes "&#xe9;" and NUL becomes "&#x0;".
      writer.write("&#x");
      writer.write(Integer.toHexString(charCode));
      writer.write(59);
    } else if (charCode == 60) {
      // Within printable ASCII only <, > and & get entity names; every other printable char is
      // written unchanged.
      writer.write("&lt;");
    } else if (charCode == 62) {
      writer.write("&gt;");
    } else if (charCode == 38) {
      writer.write("&amp;");
    } else {
      writer.write(charCode);
    }
  }

  public void write(int c) {
    try {
      if (this.writer == null)
        openWriter();
      // The count grows even if the delegate write then fails.
      this.charCount += 1;
      this.writer.write(c);
    } catch (IOException ioe) {
      throw toXmlException(ioe);
    }
  }

  public void write(char[] cbuf) {
    try {
      if (this.writer == null)
        openWriter();
      this.charCount += cbuf.length;
      this.writer.write(cbuf);
    } catch (IOException ioe) {
      throw toXmlException(ioe);
    }
  }

  public void write(char[] cbuf, int off, int len) {
    try {
      if (this.writer == null)
        openWriter();
      this.charCount += len;
      this.writer.write(cbuf, off, len);
    } catch (IOException ioe) {
      throw toXmlException(ioe);
    }
  }

  public void write(String str) {
    try {
      if (this.writer == null)
        openWriter();
      this.charCount += str.length();
      this.writer.write(str);
    } catch (IOException ioe) {
      throw toXmlException(ioe);
    }
  }

  public void write(String str, int off, int len) {
    try {
      if (this.writer == null)
        openWriter();
      this.charCount += len;
      this.writer.write(str, off, len);
    } catch (IOException ioe) {
      throw toXmlException(ioe);
    }
  }

  public void flush() {
    try {
      if (this.writer == null)
        openWriter();
      this.writer.flush();
    } catch (IOException ioe) {
      throw toXmlException(ioe);
    }
  }

  public void close() {
    try {
      if (this.writer == null)
        openWriter();
      // Closing a writer that was never written still opens it first, so in zipped mode the stream
      // still receives the zip structure for an empty entry.
      this.writer.close();
    } catch (IOException ioe) {
      throw toXmlException(ioe);
    }
  }

  public final void openWriter() throws IOException {
    if (this.zipped) {
      // The entry is opened before the writer is created, so all text lands in the single entry
      // file.xml.
      this.zipStream = new ZipOutputStream(this.output);
      this.zipStream.putNextEntry(new ZipEntry("file.xml"));
      this.writer = new OutputStreamWriter(this.zipStream, "UTF8");
    } else {
      this.writer = new OutputStreamWriter(this.output, "UTF8");
    }
  }

  /**
   * Throws the LocatedException itself instead of returning it; the return type lets callers write
   * throw toXmlException(...).
   */
  public static LocatedException toXmlException(IOException ioe) {
    throw new LocatedException(ioe.toString(), ioe);
  }

  public static String getIndent(int size) {
    try {
      // Sizes 0 to 49 come straight from the cache; any other index throws and is handled below.
      return indentCache[size];
    } catch (ArrayIndexOutOfBoundsException aioofbe) {
      // Negative sizes give an empty indent.
      if (size < 0)
        return "";
      int sum = indentCache.length;
      StringBuffer buffer = new StringBuffer(size);
      int j = size;
      // Longer indents are built from 49-space chunks: size 60 appends 49 spaces, leaves j at 11,
      // then appends indentCache[11], for 60 spaces in all.
      while (true) {
        if (j < sum) {
          buffer.append(indentCache[j]);
          break;
        }
        buffer.append(indentCache[(sum - 1)]);
        j -= sum - 1;
      }
      return buffer.toString();
    }
  }

  /**
   * Only stores the stream; nothing is opened or written until the first write.
   */
  public XmlWriter(OutputStream out)
      throws IOException {
    this.output = out;
  }

  static {
    indentCache[0] = "";
    for (int i = 1; i < indentMax; i++)
      indentCache[i] = (indentCache[(i - 1)] + ' ');
  }
}
