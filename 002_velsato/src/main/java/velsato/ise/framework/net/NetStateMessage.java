package velsato.ise.framework.net;

/**
 * The enum like class NetStateMessage describes the current state of a Connectable or
 * a Net. The current error state class defines the states OK, WARNING, ERROR,
 * FATAL_ERROR.
 * <p>
 * If several Warnings or Errors happen after another only the first
 * message is indicated to the Net and consequently to the user. A new
 * message for an equivalent state is only sent if the problem has been
 * solved in the meantime.
 * 
 */

public class NetStateMessage {

	/** An error state which can be solved at runtime e.g. Short circuit on Net */
	public static final int ERROR = 0;

	/** An error state meaning that for example a component is damaged for ever */
	public static final int FATAL = 1;

	/** Indicates all OK   */
	public static final int OK = 2;

	/** An Error state which can be ignored at the cost of less performance
	 *  e.g. a Resistor is ignored */
	public static final int WARNING = 3;

	/** Contains a message describing the error (e.g. Short circuit) */
	private String message;
	/** Timestamp when the error occured */
	private long timestamp;
	/** Reason for the state message (e.g. conncetors which mad a short circuit) */
	private String reason;
	/** The puzzle piece where the error occured */
	private String source;
	/** Contains the current StateMessage */
	private int state;

	/**
	 * Constructs a state message.
	 * @param timestamp Time when the state occured
	 * @param state Currrent error state, i.e. one of ERROR, FATAL, OK, WARNING
	 * @param source Where the state occured
	 * @param message Message describing the error (e.g. "Short circuit")
	 * @param reason Used to more precise describe the error, e. the connectors or ...
	 */
	public NetStateMessage(
		long timestamp,
		int state,
		String source,
		String message,
		String reason) {
		this.timestamp = timestamp;
		this.state = state;
		this.source = source;
		this.message = message;
		this.reason = reason;
	}

	/**
	 * Checks whether two state messages are equal.
	 * @param other message to compare with
	 * @return true when the messages are equal
	 */
	public boolean equals(NetStateMessage other) {
		// The timestamp is ignored, so a repeat of the same state, message, reason and source
		// counts as equal and is suppressed. The other message's message, reason and source must
		// be non-null.
		if (other != null) {
			if (
				other.getState() != state
					|| other.getMessage().equals(this.message) == false
					|| other.getReason().equals(this.reason) == false
					|| other.getSource().equals(this.source) == false) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the state of the net message.
	 * @return the state message of this net
	 */
	public int getState() {
		return this.state;
	}

	/**
	 * Returns the message describing the net state.
	 * @return the message describing the net state
	 */
	public String getMessage() {
		return this.message;
	}
	/**
	 * Returns the reason which causes the state message of the net.
	 * @return the reason which causes the state message of the net
	 */
	public String getReason() {
		return this.reason;
	}

	/**
	 * Returns the source where the error occured.
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Returns the timestamp the error occured.
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public boolean hasError() {
		// Only ERROR and FATAL count as errors; OK and WARNING do not.
		if (state == ERROR || state == FATAL) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the Net state message as a String e.g. "NetState.ERROR".
	 * @return The state message as a String e.g. "NetState.ERROR"
	 */
	public String toString() {
		String str = "NetState";
		// A state outside the four constants gives just "NetState".
		switch (state) {
			case ERROR :
				str += ".ERROR";
				break;
			case FATAL :
				str += ".FATAL_ERROR";
				break;
			case OK :
				str += ".OK";
				break;
			case WARNING :
				str += ".WARNING";
				break;
		}
		return str;
	}
}
