package velsato.io;

/**
 * The byte output side of the streams of the device API (UART, I2C).
 */
public interface BasicOutputStream {
}
