package velsato.ise.framework.logger;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * PrintStream that turns print and println calls into LogEntry objects for a listener. The write
 * methods are not overridden and go straight to the wrapped stream.
 */
public class LogListenerPrintStream extends PrintStream {

	/** line separator */
	private static final String lineSeparator = System.getProperty("line.separator");
	
	/** <code>LogListener</code>, that receives notification about logging */
	private ILogListener logListener;
	
	/** flag indicating, whether to pass log output to system stream or not */
	private static boolean passThroughEnabled = false;
	
	public LogListenerPrintStream(OutputStream out, ILogListener logListener) {
		super(out);
		this.logListener = logListener;
	}
	
	/**
	 * Sets <code>logListener</code>.
	 * 
	 * @param logListener The logListener to set.
	 */
	public void setLogListener(ILogListener logListener) {
		this.logListener = logListener;
	}
	
	/**
	 * Enables passing through log entries to system out stream.
	 *
	 * @param passThroughEnabled
	 */
	public void setPassTroughEnable(boolean passThroughEnabled) {
		// The flag is static, so this switches pass-through for every instance, not only this one.
		LogListenerPrintStream.passThroughEnabled = passThroughEnabled;
	}
	
	/**
	 * super.print writes to the wrapped stream without coming back into these overrides.
	 */
	private void writeText(String text) {
		// notify log listener
		if(logListener != null) {
			// Each piece of text becomes its own entry at level ALL under the shared System.out
			// logger.
			logListener.append(new LogEntry(text, Logger.ALL, "System.out"));
		} else {
			// With no listener the text is dropped unless passed through, and checkError() then
			// reports true.
			super.setError();	
		}
		
		// pass text to system out
		if(passThroughEnabled)
			super.print(text);
	}
	
	/** Print a boolean value, then the line separator. */
	public void println(boolean x) {
		// Every println sends the value and the separator as two separate entries. For example,
		// println(5) yields "5" and then the separator.
		print(x);
		print(lineSeparator);
	}
	
	/** Print a boolean value. */
	public void print(boolean x) {
		writeText(x ? "true" : "false");
	}
	
	/** Print a character, then the line separator. */
	public void println(char x) {
		print(x);
		print(lineSeparator);
	}
	
	/** Print a character. */
	public void print(char x) {
		writeText(String.valueOf(x));
	}
	
	/** Print an integer, then the line separator. */
	public void println(int x) {
		print(x);
		print(lineSeparator);
	}
	
	/** Print an integer. */
	public void print(int x) {
		writeText(String.valueOf(x));
	}
	
	/** Print a long integer, then the line separator. */
	public void println(long x) {
		print(x);
		print(lineSeparator);
	}
	
	/** Print a long integer. */
	public void print(long x) {
		writeText(String.valueOf(x));
	}
	
	/** Print a float, then the line separator. */
	public void println(float x) {
		print(x);
		print(lineSeparator);
	}
	
	/** Print a float. */
	public void print(float x) {
		writeText(String.valueOf(x));
	}
	
	/** Print a double, then the line separator. */
	public void println(double x) {
		print(x);
		print(lineSeparator);
	}
	
	/** Print a double. */
	public void print(double x) {
		writeText(String.valueOf(x));
	}
	
	/** Print an array of characters, then the line separator. */
	public void println(char x[]) {
		print(x);
		print(lineSeparator);
	}
	
	/** Print an array of characters. */
	public void print(char x[]) {
		writeText(String.valueOf(x));
	}
	
	/** Print a string, then the line separator. */
	public void println(String x) {
		print(x);
		print(lineSeparator);
	}
	
	/** Print a string. If the argument is null then the string "null" is printed. */
	public void print(String x) {
		if(x == null)
			x = "null";
		
		writeText(x);
	}
	
	/** Print an object, then the line separator. */
	public void println(Object x) {
		print(x);
		print(lineSeparator);
	}
	
	/** Print an object as produced by <code>String.valueOf(Object)</code>. */
	public void print(Object x) {
		writeText(String.valueOf(x));
	}
}
