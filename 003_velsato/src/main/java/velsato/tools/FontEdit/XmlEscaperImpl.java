package velsato.tools.FontEdit;

import java.io.IOException;
import java.io.Writer;

/**
 * Stateless singleton that writes text escaped for XML. Output is meant for a Latin1 document:
 * characters outside ISO-8859-1 become character references or are rejected.
 */
public final class XmlEscaperImpl implements CharEscaper
{
   /**
    * Writes str as attribute-value text. Apostrophes are not escaped, so the value must be
    * delimited with double quotes. Literal runs are copied in bulk, and old_index marks the first
    * character not yet written.
    */
   public final void escapeAttribute (String str, Writer writer)
	 throws IOException {

      char elem;
      int old_index=0;
      for (int i = 0; i < str.length(); i++) {
         elem = str.charAt(i);

         // Escape double quote.
         if (elem == '"') {
            // Flush the literal run before the entity so the output keeps the input's order.
            writer.write (str, old_index, i-old_index);
            old_index = i+1;
            writer.write ("&quot;");

         // Escape ampersand.
         } else if (elem == '&') {
            writer.write (str, old_index, i-old_index);
            old_index = i+1;
            writer.write ("&amp;");

         // Escape less-than.
         } else if (elem == '<') {
            writer.write (str, old_index, i-old_index);
            old_index = i+1;
            writer.write ("&lt;");

         } else if (elem == '>' && i >= 2) {

            // Escape right braket if it may be the end of a CDATA section.
            if (str.charAt (i-1) == ']' && str.charAt (i-2) == ']') {
               // The two brackets are held back from the run because they are rewritten together
               // with the '>' in the replacement. A lone '>', or one at index 0 or 1, is copied
               // literally.
               writer.write (str, old_index, i-old_index-2);
               old_index = i+1;
               writer.write ("]]&gt;");
            }

         } else if (elem < 32) {

            // Only tab, newline and car-return are legal control characters.
            if (elem != '\t' && elem != '\n' && elem != '\r') {
               throw new IOException ("Illegal character code 0x" +
                                      Integer.toHexString (elem) +
                                      " in attribute value text");
            }

         // Only ISO-8859-1 characters are allowed as literals in a Latin1
         // document.
         } else if (elem >= 128 && (elem < 160 || elem > 255)) {

            // Covers 128 to 159 and everything above 255. For example, 0xE9 is copied literally,
            // while 0x20AC becomes "&#x20ac;" (toHexString gives lowercase).
            writer.write (str, old_index, i-old_index);
            old_index = i+1;

            // Surrogate code units, 0xFFFE and 0xFFFF are rejected.
            if (elem > 0xD7FF && (elem < 0xE000 || elem == 0xFFFE ||
                elem == 0xFFFF || elem > 0x10FFFF)) {
               // Rejecting surrogates means any character outside the BMP makes the whole call
               // fail. Text before it has already been written.
               throw new IOException ("Illegal character code 0x" +
                                      Integer.toHexString (elem) +
                                      " in attribute value text");
            }

            // Markup non-ISO-8859-1 characters as escaped character refs.
            writer.write ("&#x");
            writer.write (Integer.toHexString (elem));
            writer.write (';');
         }
      }

      // Write remaining text.
      writer.write (str, old_index, str.length()-old_index);
   }

   /**
    * Same rules as escapeAttribute, except that double quotes are copied literally, since they
    * need no escape in element content.
    */
   public final void escapeContent (String str, Writer writer)
     throws IOException {

      char elem;
      int old_index=0;
      for (int i = 0; i < str.length(); i++) {
         elem = str.charAt(i);

         // Escape ampersand.
         if (elem == '&') {
            writer.write (str, old_index, i-old_index);
            old_index = i+1;
            writer.write ("&amp;");

         // Escape less-than.
         } else if (elem == '<') {

            writer.write (str, old_index, i-old_index);
            old_index = i+1;
            writer.write ("&lt;");

         } else if (elem == '>' && i >= 2) {

            // Escape right braket if it may be the end of a CDATA section.
            if (str.charAt (i-1) == ']' && str.charAt (i-2) == ']') {
               // Writes the run up to, but not including, the two brackets that "]]&gt;" replaces.
               writer.write (str, old_index, i-old_index-2);
               old_index = i+1;
               writer.write ("]]&gt;");
            }

         } else if (elem < 32) {

            // Only tab, newline and car-return are legal control characters.
            if (elem != '\t' && elem != '\n' && elem != '\r') {
               throw new IOException ("Illegal character code 0x" +
                                      Integer.toHexString (elem) +
                                      " in content text");
            }
         // Only ISO-8859-1 characters are allowed as literals in a Latin1
         // document.
         } else if (elem >= 128 && (elem < 160 || elem > 255)) {

            writer.write (str, old_index, i-old_index);
            old_index = i+1;

            // Surrogate code units, 0xFFFE and 0xFFFF are rejected.
            if (elem > 0xD7FF && (elem < 0xE000 || elem == 0xFFFE ||
                elem == 0xFFFF || elem > 0x10FFFF)) {
               throw new IOException ("Illegal character code 0x" +
                                      Integer.toHexString (elem) +
                                      " in content text");
            }

            // Markup non-ISO-8859-1 characters as escaped character refs.
            writer.write ("&#x");
            writer.write (Integer.toHexString (elem));
            writer.write (';');

         }
      }

      // Write remaining text.
      writer.write (str, old_index, str.length()-old_index);
   }

    /** CDATA section text.  The characters "]]>" are not allowed within this
        data, as there is no way of escaping ]]> in a CDATA section: none of
        the escapes &lt; &amp; &gt; &quot; &apos; are recognized between the
        "<![CDATA[" and "]]>" delimiters.
    */
   public final void writeCData (String str, Writer writer)
	 throws IOException {

      // The opening delimiter is written before the text is checked, so a rejected string leaves
      // it alone in the output.
      writer.write ("<![CDATA[");

      char elem;
      for (int i = 0; i < str.length(); i++) {
         elem = str.charAt(i);

         if (elem == '>' && i >= 2) {
            // Reject the end sequence of a CDATA section.
            if (str.charAt (i-1) == ']' && str.charAt (i-2) == ']') {
                throw new IOException ("Sequence \"]]>\" is not allowed within "+
                                     "CDATA section text");
            }

         } else if (elem < 32) {

            // Only tab, newline and car-return are legal control characters.
            if (elem != '\t' && elem != '\n' && elem != '\r') {
               throw new IOException ("Illegal character code 0x" +
                                      Integer.toHexString (elem) +
                                      " in CDATA section");
            }

         // Only ISO-8859-1 characters are allowed as literals in a Latin1
         // document.
         } else if (elem >= 128 && (elem < 160 || elem > 255)) {
            // A CDATA section cannot hold character references, so non-Latin1 characters cannot be
            // carried and are rejected.
            throw new IOException ("Character code 0x" +
                                   Integer.toHexString (elem) +
                                   " not supported by encoding in CDATA section");
         }
      }

      // Write CDATA section.
      writer.write (str);

      writer.write ("]]>");
   }

   /**
    * The constructor is private, so getInstance always returns this one object.
    */
   private static final XmlEscaperImpl instance = new XmlEscaperImpl();
   private XmlEscaperImpl() { }
   public static CharEscaper getInstance() { return instance; }
}
