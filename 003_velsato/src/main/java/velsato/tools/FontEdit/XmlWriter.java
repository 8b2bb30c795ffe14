/*
 * Supplies the output side for AbstractXmlWriter: raw text and characters go straight to the
 * current Writer, while escaped text, comments and CDATA pass through a CharEscaper. begin must
 * run before any write, since it installs both; it also closes any earlier Writer. setIndent turns
 * indentation on, and writeIndent then emits a newline plus fill characters sized by the inherited
 * depth. The namespace declaration hooks do nothing here, and prefixes are read from the base
 * class.
 */
package velsato.tools.FontEdit;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML text to a {@link Writer}, with optional indentation.
 */
public final class XmlWriter extends AbstractXmlWriter {

    private Writer writer;

    private CharEscaper encoder;

    private boolean indenting;

    private int newlineLength;

    private int indentWidth;

    // newline characters followed by the fill characters used for indentation
    private char[] indentBuffer;
    
    public XmlWriter(String[] namespaces) {
        super(namespaces);
    }

    /**
     * Closes and drops the previous Writer first, ignoring any IOException, then installs the new
     * writer and encoder and calls reset().
     */
    public final void begin(Writer writer, CharEscaper encoder) {
        try {
            flushOutput();
        } catch (IOException e) {}
        this.writer = writer;
        this.encoder = encoder;
        reset();
    }

    /**
     * A negative width turns indentation off. Otherwise the buffer holds the newline followed by
     * fill for ten levels; for example, width 2 with "\n" gives 21 chars.
     */
    public final void setIndent(int width, String newline, char fill) {
        if (width >= 0) {
            if (newline == null) newline = "\n";
            indenting = true;
            newlineLength = newline.length();
            indentWidth = width;
            int len = width * 10 + newline.length();
            indentBuffer = new char[len];
            for (int i = 0; i < len; i++) {
                if (i < newline.length()) {
                    indentBuffer[i] = newline.charAt(i);
                } else {
                    indentBuffer[i] = fill;
                }
            }
        } else {
            indenting = false;
        }
    }

    public final void writeRaw(String str) throws IOException {
        writer.write(str);
    }

    public final void writeChar(char ch) throws IOException {
        writer.write(ch);
    }

    public final void declareNamespace(int index, String prefix) {
    }

    public final void endNamespace(int index) {
    }

    /**
     * A null prefix from getPrefix makes prefix.length() throw a NullPointerException, which is
     * rethrown as an IOException; an empty prefix writes nothing.
     */
    public final void writePrefix(int index) throws IOException {
        String prefix;
        try {
            prefix = getPrefix(index);
            if (prefix.length() > 0) {
                writer.write(prefix);
                writer.write(':');
            }
        } catch (NullPointerException e) {
            throw new IOException("Namespace URI has not been declared.");
        }
    }

    public final void writeEscaped(String str) throws IOException {
        encoder.writeEscaped(str, writer);
    }


    public final void writeComment(String text) throws IOException {
        markContentWritten();
        encoder.writeComment(text, writer);
    }

    public final void writeCData(String text) throws IOException {
        markContentWritten();
        encoder.writeCData(text, writer);
    }

    /**
     * Writes the newline plus (depth + delta) * indentWidth fill chars. If the buffer is too
     * short, it grows to at least double its fill, and the new slots copy the fill char at index
     * newlineLength. For example, newline length 1, width 2 and depth 12 give len 25 > 21, so it
     * grows to max(25, 41) = 41.
     */
    public final void writeIndent(int delta) throws IOException {
        if (indenting){
            // make sure we can handle that many indents in buffer
            int len = newlineLength + (depth + delta) * indentWidth;
            if (len > indentBuffer.length) {
                int newLen = Math.max(len, indentBuffer.length * 2 - newlineLength);
                char[] newBuff = new char[newLen];
                System.arraycopy(indentBuffer, 0, newBuff, 0, indentBuffer.length);
                for (int i = indentBuffer.length; i < newLen; i++) {
                    newBuff[i] = newBuff[newlineLength];
                }
                indentBuffer = newBuff;
            }
            writer.write(indentBuffer, 0, len);
        }
    }

    /**
     * A newline at the current depth is an indent with zero delta, so nothing is written when
     * indenting is off.
     */
    public final void writeNewline() throws IOException {
        writeIndent(0);
    }

    /**
     * Closes rather than only flushes the Writer and then clears it, so further writes need a new
     * begin call.
     */
    public final void flushOutput() throws IOException {
        if(writer != null){
            writer.close();
            writer = null;
        }
    }
}
