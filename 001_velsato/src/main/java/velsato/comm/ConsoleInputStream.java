package velsato.comm;

/**
 * A stream that can be read line by line (RS232, velsato.io.Resource).
 */
public interface ConsoleInputStream {
}
