/*
 * Receives the LogEntry objects that Logger and LogListenerPrintStream hand to their listeners.
 */
package velsato.ise.framework.logger;

public interface ILogListener {
	
	public void append(LogEntry logEntry);
}
