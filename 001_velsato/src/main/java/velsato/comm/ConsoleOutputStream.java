package velsato.comm;

/**
 * A stream that text can be printed to (RS232).
 */
public interface ConsoleOutputStream {
}
