package velsato.ise.framework.logger;

/**
 * contains a single log entry.
 */
public class LogEntry {
	
	/** logger, that created this entry */
	private Logger logger;
	
	/** log message */
	private String message;
	
	/** log level of this entry */
	private int level;
	
	/**
	 * Constructs a new <code>LogEntry</code>.
	 *
	 * @param message
	 * @param level
	 * @param logger
	 */
	public LogEntry(String message, int level, Logger logger) {
		this.message = message;
		this.level = level;
		this.logger = logger;
	}
	
	/**
	 * Constructs a new <code>LogEntry</code> with a logger specified by
	 * a <code>String</code>.
	 *
	 * @param message
	 * @param level
	 * @param loggerName
	 */
	public LogEntry(String message, int level, String loggerName) {
		// Goes through LoggerFactory, so the name maps to the shared logger of that name. If it
		// did not exist, it is created at level ALL with the factory's listeners.
		this(message, level, LoggerFactory.createLogger(loggerName));
	}
	
	/**
	 * Returns the <code>level</code> of this <code>LogEntry</code>.
	 * 
	 * @return Returns the level of this <code>LogEntry</code>.
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Returns <code>logger</code> of this <code>LogEntry</code>.
	 * 
	 * @return Returns <code>logger</code> of this <code>LogEntry</code>.
	 */
	public Logger getLogger() {
		return logger;
	}

	/**
	 * Returns the <code>message</code> of this <code>LogEntry</code>.
	 * 
	 * @return Returns the message of a <code>LogEntry</code>.
	 */
	public String getMessage() {
		return message;
	}
}
