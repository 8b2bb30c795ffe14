/*
 * Writes strings to a Writer as XML text through one shared instance with no per-call state.
 * writeHeader escapes attribute values, writeBody escapes element content, and writeFooter wraps
 * text in a CDATA section. The escaping methods track start, the first character not yet written,
 * and write each unescaped run in one call before emitting an entity.
 */
package velsato.tools.PictureEdit;

import java.io.IOException;
import java.io.Writer;

/**
 * Escaper for XML content.
 * The escaper converts angle brackets and ampersands into the respective entities.
 * It uses character references for characters above 0x7f and rejects
 * control characters other than tab, newline and carriage return.
 */
public final class XmlEscaper implements TextEmitter {

    private static final XmlEscaper instance = new XmlEscaper();

    private XmlEscaper() {
    }

    /** {@inheritDoc} */
    public final void writeHeader(final String s, final Writer out) throws IOException {
        
        int start = 0;
        for (int i = 0; i < s.length(); i ++) {
            final char c = s.charAt(i);
            // Only writeHeader escapes the double quote; writeBody writes it unchanged.
            if (c == '"') {
                out.write(s, start, i - start);
                start = i + 1;
                out.write("&quot;");
            } else if (c == '&') {
                out.write(s, start, i - start);
                start = i + 1;
                out.write("&amp;");
            } else if (c == '<') {
                out.write(s, start, i - start);
                start = i + 1;
                out.write("&lt;");
            } else if (c == '>' && i >= 2 && s.charAt(i - 1) == ']' && s.charAt(i - 2) == ']') {
                out.write(s, start, i - start - 2);
                start = i + 1;
                out.write("]]&gt;");
            } else if (c < 0x20) {
                // Tab, newline and carriage return stay in the pending run; any other control
                // character throws IOException.
                if (c == '\t' || c == '\n' || c == '\r') {
                    
                } else {
                    throw new IOException(new StringBuffer()
                            .append("Illegal character code 0x").append(Integer.toHexString(c))
                            .append(" in attribute value text").toString());                
                }
            } else if (c > 0x7f) {
                // The pending run is written before the range check, so on an error the text ahead
                // of the bad character has already reached out.
                out.write(s, start, i - start);
                start = i + 1;
                // Surrogates 0xd800 to 0xdfff, 0xfffe and 0xffff throw, so characters that need a
                // surrogate pair cannot be written. Others become hexadecimal references, such as
                // "&#xe9;" for 0xe9, while 0x7f itself passes unchanged.
                if (c > 0xd7ff
                        && (c < 0xe000 || c == 0xfffe || c == 0xffff || c > 0x10ffff)) {
                    throw new IOException(new StringBuffer()
                            .append("Illegal character code 0x").append(Integer.toHexString(c))
                            .append(" in attribute value text").toString());        
                }
                out.write("&#x");
                out.write(Integer.toHexString(c));
                out.write(';');
            }
        }
        // Writes the trailing run; an empty string writes nothing.
        out.write(s, start, s.length() - start);
    }

    /** {@inheritDoc} */
    public final void writeBody(final String s, final Writer out) throws IOException {
        int start = 0;
        for (int i = 0; i < s.length(); i ++) {
            final char c = s.charAt(i);
            if (c == '&') {
                out.write(s, start, i - start);
                start = i + 1;
                out.write("&amp;");
            } else if (c == '<') {
                out.write(s, start, i - start);
                start = i + 1;
                out.write("&lt;");
            } else if (c == '>' && i >= 2 && s.charAt(i - 1) == ']' && s.charAt(i - 2) == ']') {
                out.write(s, start, i - start - 2);
                start = i + 1;
                out.write("]]&gt;");
            } else if (c < 0x20) {
                if (c == '\t' || c == '\n' || c == '\r') {
                    
                } else {
                    throw new IOException(new StringBuffer()
                            .append("Illegal character code 0x").append(Integer.toHexString(c))
                            .append(" in content text").toString());                
                }
            } else if (c > 0x7f) {
                out.write(s, start, i - start);
                start = i + 1;
                if (c > 0xd7ff
                        && (c < 0xe000 || c == 0xfffe || c == 0xffff || c > 0x10ffff)) {
                    throw new IOException(new StringBuffer()
                            .append("Illegal character code 0x").append(Integer.toHexString(c))
                            .append(" in content text").toString());        
                }
                out.write("&#x");
                out.write(Integer.toHexString(c));
                out.write(';');
            }
        }
        out.write(s, start, s.length() - start);
    }

    /** {@inheritDoc} */
    public final void writeFooter(final String s, final Writer out) throws IOException {
        // The opener is written before the text is checked, so a rejected string leaves it in out
        // with no closing marker.
        out.write("<![CDATA[");
        for (int i = 0; i < s.length(); i ++) {
            final char c = s.charAt(i);
            // Nothing is escaped inside CDATA, so "]]>", control characters other than tab,
            // newline and carriage return, and any character from 0x80 up all throw IOException.
            if (c == '>' && i >= 2 && s.charAt(i - 1) == ']' && s.charAt(i - 2) == ']') {
                throw new IOException("Sequence \"]]>\" is not allowed within CDATA section text");
            }
            if (c < 0x20) {
                if (c == '\t' || c == '\n' || c == '\r') {
                    
                } else {
                    throw new IOException(new StringBuffer()
                            .append("Illegal character code 0x").append(Integer.toHexString(c))
                            .append(" in CDATA section").toString());               
                }
            } else if (c >= 0x80) {
                throw new IOException(new StringBuffer()
                        .append("Character code 0x").append(Integer.toHexString(c))
                        .append(" not supported by encoding in CDATA section").toString());
            }
        }
        // The text is written whole only after every character has passed.
        out.write(s);
        out.write("]]>");
    }

    /**
     * Gets a character-level escaper instance.
     *
     * @return The encoder.
     */
    public static TextEmitter getInstance() {
        return instance;
    }

}
