package velsato.ise.framework.logger;

import java.io.PrintStream;

/**
 * Redirector class for <code>System.out</code>.
 */
public class SystemOutRedirector {
	
	/** system stream */
	private static final PrintStream systemOut = System.out;
	
	/** listener that receives logging messages */
	private static ILogListener logListener = null;
	
	/** custom stream that enables redirecting */
	private static LogListenerPrintStream redirectingStream = 
						new LogListenerPrintStream(systemOut, logListener);
	
	/**
	 * Sets enabling/disabling of redirection console output to 
	 * <code>LogListenerPrintStream</code>.
	 *
	 * @param enable 
	 */
	public static void setRedirectionEnable(boolean enable) {
		// Enabling has no effect until redirectTo has supplied a listener. Disabling restores the
		// System.out captured when this class loaded.
		if(enable) {
			if(logListener != null)
				System.setOut(redirectingStream);
		} else {
			System.setOut(systemOut);
		}
	}
	
	public static void setPassTroughEnable(boolean enable) {
		redirectingStream.setPassTroughEnable(enable);
	}
	
	/**
	 * The listener must be set before enabling, because enabling checks for it. A null listener
	 * leaves System.out as it is.
	 */
	public static void redirectTo(ILogListener logListener) {
		SystemOutRedirector.logListener = logListener;
		redirectingStream.setLogListener(logListener);
		setRedirectionEnable(true);
	}
	
	public static LogListenerPrintStream getLogListenerPrintStream() {
		return redirectingStream;
	}
	
	public static PrintStream getBackupSystemOutStream() {
		return systemOut;
	}
}
