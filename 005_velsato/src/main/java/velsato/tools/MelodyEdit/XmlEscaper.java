package velsato.tools.MelodyEdit;

import java.io.IOException;
import java.io.Writer;

/**
 * This escaper is stateless and shared; obtain it through getInstance.
 */
public final class XmlEscaper implements CharacterEscaper {
   private final static XmlEscaper instance = new XmlEscaper();
   
   private XmlEscaper() {
   }

   /**
    * Unchanged runs are copied in bulk: i marks the start of the pending run and close the current
    * char. For "a<b" the output is "a", "&lt;", "b".
    */
   public final void escapeAttribute(String s, Writer out) throws IOException {
      char c;
      int i, close;

      // find xml escapes within the string
      for (i = 0, close = 0; close < s.length(); close++) {
         c = s.charAt(close);
         if (c == '"') {
            out.write(s, i, close - i);
            i = close + 1;
            // output escaped &quot;
            out.write("&quot;");
         } else if (c == '&') {
            out.write(s, i, close - i);
            i = close + 1;
            // output escaped &amp;
            out.write("&amp;");
         } else if (c == '<') {
            out.write(s, i, close - i);
            i = close + 1;
            // output escaped &lt;
            out.write("&lt;");
         } else if (c == '>' && close >= 2 && s.charAt(close - 1) == ']'
                 && s.charAt(close - 2) == ']') {
            // The two ']' are still in the pending run, so the run is cut two short and they are
            // written as part of "]]&gt;".
            out.write(s, i, close - i - 2);
            i = close + 1;
            // output escaped ]]&gt;
            out.write("]]&gt;");
         } else if (c < 0x20) {
            if (c != '\t' && c != '\n' && c != '\r')
               // control characters other than tab, newline and carriage return are not allowed
               throw new IOException("Illegal character code 0x"
                                     + Integer.toHexString(c)
                                     + " in attribute value text");
         } else if (c >= 0x80
                    && (c < 0xA0 || c > 0xFF)) {
            // replace non-ansi characters with integer references
            out.write(s, i, close - i);
            i = close + 1;
            // A char is 16 bits, so c <= 0x10FFFF always holds. Surrogate halves, and therefore
            // any character above 0xFFFF, throw.
            if (c <= 0xD7FF || (c >= 0xE000 && c != 0xFFFE && c != 0xFFFF && c <= 0x10FFFF)) {
               out.write("&#x");
               out.write(Integer.toHexString(c));
               out.write(';');
            } else {
               // must not use real character FFFE and FFFF in XML 1.0 !
               throw new IOException("Illegal character code 0x"
                                     + Integer.toHexString(c)
                                     + " in attribute value text");
            }
         }
      }
      // This flushes the final run; an empty string writes nothing.
      out.write(s, i, close - i);
   }

   /**
    * This follows the same rules as escapeAttribute, except that '"' is left as it is.
    */
   public final void escapeContent(String s, Writer out) throws IOException {
      char c;
      int i, close;

      // find xml escapes within the string
      for (i = 0, close = 0; close < s.length(); close++) {
         c = s.charAt(close);
         if (c == '&') {
            out.write(s, i, close - i);
            i = close + 1;
            // output escaped &amp;
            out.write("&amp;");
         } else if (c == '<') {
            out.write(s, i, close - i);
            i = close + 1;
            // output escaped &lt;
            out.write("&lt;");
         } else if (c == '>' && close >= 2 && s.charAt(close - 1) == ']'
                 && s.charAt(close - 2) == ']') {
            out.write(s, i, close - i - 2);
            i = close + 1;
            // output escaped ]]&gt;
            out.write("]]&gt;");
         } else if (c < 0x20) {
            if (c != '\t' && c != '\n' && c != '\r') {
               // control characters other than tab, newline and carriage return are not allowed
               throw new IOException("Illegal character code 0x"
                                     + Integer.toHexString(c)
                                     + " in content text");
            }
         } else if (c >= 0x80
                 && (c < 0xA0 || c > 0xFF)) {
            // replace non-ansi characters with integer references
            out.write(s, i, close - i);
            i = close + 1;
            if (c <= 0xD7FF || (c >= 0xE000 && c != 0xFFFE && c != 0xFFFF && c <= 0x10FFFF)) {
               out.write("&#x");
               out.write(Integer.toHexString(c));
               out.write(';');
            } else {
               // must not use real character FFFE and FFFF in XML 1.0 !
               throw new IOException("Illegal character code 0x"
                                     + Integer.toHexString(c)
                                     + " in content text");
            }
         }
      }
      out.write(s, i, close - i);
   }

   /**
    * Offending text is rejected, not escaped. Every char is checked before s is written, so on
    * failure out holds only "<![CDATA[".
    */
   public final void writeCdata(String s, Writer out) throws IOException {
      char c;
      int close;
      out.write("<![CDATA[");

      for (close = 0; close < s.length(); close++) {
         c = s.charAt(close);
         if (c == '>' && close >= 2 && s.charAt(close - 1) == ']'
                 && s.charAt(close - 2) == ']') {
            throw new IOException("Sequence \"]]>\" is not allowed within CDATA section text");
         } else if (c < 0x20) {
            if (c != '\t' && c != '\n' && c != '\r') {
               // control characters other than tab, newline and carriage return are not allowed
               throw new IOException("Illegal character code 0x"
                       + Integer.toHexString(c)
                       + " in CDATA section");
            }
         } else if (c >= 0x80
                 && (c < 0xA0 || c > 0xFF)) {
            // A CDATA section cannot hold character references, so chars outside Latin-1 must
            // throw.
            throw new IOException("Character code 0x"
                                          + Integer.toHexString(c)
                                          + " not supported by encoding in CDATA section");
         }
      }
      out.write(s);
      out.write("]]>");
   }
   
   public final static CharacterEscaper getInstance() {
      return instance;
   }
}
