package velsato.tools.MelodyEdit;

/**
 * Text with tab indentation, stored in a StringBuffer
 *
 */
public final class IndentWriter {
	private StringBuffer buffer;
	private int indent;
	private boolean lineStart; // true if no chars are written for a new line

	public IndentWriter() {
		buffer = new StringBuffer();
		indent = 0;
		// Starts false, so text before the first newLine is never indented.
		lineStart = false;
	}

	public final void append(String str) {
		writeIndent();
		buffer.append(str);
	}

	public final void appendChar(char c) {
		writeIndent();
		buffer.append(c);
	}

	public final void newLine() {
		buffer.append('\n');
		lineStart = true;
	}

	public final void indent() {
		indent++;
	}
	
	public final void outdent() {
		indent--;
	}
	
	public final String toString() {
		return buffer.toString();
	}
	
	/**
	 * Tabs are written lazily before a line's first character, so an indent change after newLine
	 * still applies. A negative level writes none.
	 */
	private void writeIndent() {
		if (lineStart) {
			for (int i=0; i<indent; i++)
				buffer.append('\t');
			lineStart = false;
		}
	}
	
	
}
