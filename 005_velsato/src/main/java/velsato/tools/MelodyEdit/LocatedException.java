package velsato.tools.MelodyEdit;

/**
 * An exception showing location of error in an XML input.
 */
public final class LocatedException extends RuntimeException {

    /** Variable contains an error message **/
    private String message;

    /** Location-constructor.
     @param msg String, the initial error message.
     @param line int, line where the error occured.
     @param column int, column where the error occured. */
    public LocatedException(String msg, int line, int column) {
        // For "bad tag", line 3 and column 7 the message is "bad tag @[3,7] in ". The trailing "
        // in " is left for appendMessage to complete.
        message = new StringBuffer().append(msg).append(" @[").append(line).append(",").append(column).append("] in ").toString();
    }

    /** Appends some extra text to the error message.
     @param s String, message to add. */
    public final void appendMessage(String s) {
        message = new StringBuffer().append(message).append(s).toString();
    }

    /** Gives detailed error message.
     @return String, error message by line number etc. */
    public final String getMessage() {
        return message;
    }
}
