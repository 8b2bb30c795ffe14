package velsato.tools.FontEdit;

/**
 * An Ind(ent|enting) (String)Writer.
 */
public final class IndentWriter {
    /** The indent level for following write operations. */
    private int indentLevel = 0;

    /**
     * Starts false, so the first line gets no indentation until newLine() has been called.
     */
    private boolean atLineStart;

    /** The string buffer to write to. */
    private StringBuffer buffer = new StringBuffer();

    /**
     * Append the specified string to the buffer. If at a new line the
     * current indent level is applied first.
     * @param s <tt>String</tt> to be appended.
     */
    public final void write(String s) {
        // Indentation is written lazily at the first write after a newline. Empty lines get no
        // tabs, and level changes made before that write still apply.
        writeIndent();
        buffer.append(s);
    }

    /**
     * Append the specified character to the buffer. If at a new line the
     * current indent level is applied first.
     * @param c <tt>char</tt> to be appended.
     */
    public final void writeChar(char c) {
        writeIndent();
        buffer.append(c);
    }

    /**
     * Append a newline character to the buffer.
     */
    public final void newLine() {
        buffer.append('\n');
        atLineStart = true;
     }

     /**
      * Increase the indent level.
      */
     public final void indent() {
         indentLevel++;
     }

     /**
      * Decrease the indent level.
      */
     public final void unindent() {
         // There is no lower bound. A negative level simply writes no tabs.
         indentLevel--;
     }

     /**
      * Get the resulting string.
      * @return The generated string.
      */
     public final String toString() {
         return buffer.toString();
     }

     private void writeIndent() {
         if (atLineStart) {
             for (int i=0; i<indentLevel; i++) {
                 // One tab per level. Level 2 gives "\t\t" before the text.
                 buffer.append('\t');
             }
             atLineStart = false;
         }
     }
}
