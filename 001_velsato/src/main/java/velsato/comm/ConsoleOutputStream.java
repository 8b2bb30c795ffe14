package velsato.comm;

/**
 * A stream that text can be printed to (RS232).
 */
public interface ConsoleOutputStream {

	/**
	 * Prints the text, with no line ending.
	 */
	public void print(String text);

	/**
	 * Prints the text and a line ending.
	 */
	public void println(String text);

	/**
	 * Prints a line ending only.
	 */
	public void println();
}
