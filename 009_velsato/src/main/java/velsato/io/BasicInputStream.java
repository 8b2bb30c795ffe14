package velsato.io;

/**
 * The byte input side of the streams of the device API (UART, I2C, Resource).
 */
public interface BasicInputStream {
}
