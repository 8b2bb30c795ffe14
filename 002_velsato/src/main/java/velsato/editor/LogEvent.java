package velsato.editor;

/**
 * LogEvent - an entry of the log.
 */
public final class LogEvent
{
	/**
	 * The source identification
	 */
	public String source;
	
	/**
	 * The message
	 */
	public String message;

	/**
	 * The severity
	 */
	public Severity severity;

	/**
	 * The timestamp
	 */
	public long timestamp;
	
	/**
	 * Optional info.
	 */
	public String details;
	
	/**
	 * Create a loggable item.
	 * @param source
	 * @param message
	 * @param severity
	 * @param timestamp
	 * @param aux
	 */
	public LogEvent(String source, String message, Severity severity, long timestamp, String aux)
	{
		// All values are stored as passed, with aux kept as details. Nothing is checked.
		this.source = source;
		this.message = message;
		this.severity = severity;
		this.timestamp = timestamp;
		this.details = aux;
	}
}
