package velsato.ide;

import java.io.PrintStream;

/**
 * Output of log messages on the console.
 */
public final class ConsoleLogger
{
    /** Reference to a print out stream. */
    private PrintStream stream;


    /**
     * Creates an new instance of the ConsoleLogger class.
     * @param stream The target stream for console output
     */
    public ConsoleLogger(PrintStream stream)
    {
        // Every message goes to this stream as one println, with a level prefix and no timestamp.
        this.stream = stream;
    }


    /**
     * Prints an debug log message.
     * @param msg A log message
     */
    public final void debug(String msg)
    {
        stream.println("DEBUG: " + msg);
    }


    /**
     * Prints an debug log message with exception details.
     * @param msg A log message
     * @param error The cause of this error
     */
    public final void debug(String msg, Throwable error)
    {
        // The error is printed through its toString on the next line, so no stack trace is
        // written. A null error prints "null".
        stream.println("DEBUG: " + msg + "\n" + error);
    }


    /**
     * Prints an error log message.
     * @param msg A log message
     */
    public final void error(String msg)
    {
        stream.println("ERROR: " + msg);
    }


    /**
     * Prints an error log message with exception details.
     * @param msg A log message
     * @param error The cause of this error
     */
    public final void error(String msg, Throwable error)
    {
        stream.println("ERROR: " + msg + "\n" + error);
    }


    /**
     * Prints an warning log message.
     * @param msg A log message
     */
    public final void warning(String msg)
    {
        stream.println("WARNING: " + msg);
    }


    /**
     * Prints an information log message.
     * @param msg A log message
     */
    public final void info(String msg)
    {
        stream.println("INFO: " + msg);
    }
}
