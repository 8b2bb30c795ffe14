package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Lightweight communicator for a VelsaTo target device. It provides
 * sending commands to the device and at the same time, it manages serial
 * settings.
 */
public class DeviceCommunicator implements ClassVisitor {

  public static final LogRegistry logger = LogRegistry.getLogger("velsato.framework.comm");
  public static ResourceBundle messages = ResourceBundleFactory.getResourceBundle("velsato.framework.comm.protocol");

  /**
   * Communication handle (port)
   */
  public TargetDevice connection;

  /**
   * Output stream to the device
   */
  public OutputStream output;

  /**
   * Input stream from the device
   */
  public InputStream input;

  /**
   * Holds the last reseived response from device
   */
  public int lastResponse = -1;

  /**
   * Serial communication settings
   */
  public SerialPortSettings settings;

  /**
   * Setup a new device communicator using serial port settings
   * @param serialPortSettings new settings
   */
  public DeviceCommunicator(SerialPortSettings serialPortSettings) {
    this.settings = serialPortSettings;
  }

  /**
   * Setup a new device communicator
   * @param baudRate baud rate of port
   * @param dataBits data bit settings
   * @param stopBits stop bit settings
   * @param parity parity bit settings
   * @param flowCtrl mode of flow control
   */
  public DeviceCommunicator(int baudRate, int dataBits, int stopBits, int parity, int flowCtrl) {
    this(new SerialPortSettings(baudRate, dataBits, stopBits, parity, flowCtrl));
  }

  @Override
  public final void visit(TargetDevice device) {
    // Only stores the device; open() and close() throw NullPointerException until this has been
    // called.
    connection = device;
  }

  /**
   * write single character to device
   *
   * @param i character to write
   * @throws DeviceException in case of serial error
   */
  public final synchronized void writeByte(int i) throws DeviceException {

    try {
      // Before open() and after close() the stream is null, and the byte is silently dropped.
      if (null != output) {
        output.write(i);
      }
    } catch (IOException ex) {
      throw new DeviceException(messages.getString("error.writing.on.port") + " " + connection.getName());
    }
  }

  /**
   * write a string to device
   *
   * @param s string to write
   * @throws DeviceException in case of serial error
   */
  public final synchronized void writeLine(String s) throws DeviceException {
    try {
      if (null != output) {
        // The string is encoded with the platform default charset and ends with a single LF (10).
        output.write(s.getBytes());
        output.write(10);
      }
    } catch (IOException ex) {
      throw new DeviceException(messages.getString("error.writing.on.port") + " " + connection.getName());
    }
  }

  /**
   * write bytes to device
   *
   * @param b bytes to write
   * @throws DeviceException in case of serial error
   */
  public final synchronized void writeBytes(byte[] b) throws DeviceException {
    try {
      if (null != output) {
        output.write(b);
      }
    } catch (Exception ex) {
      throw new DeviceException(messages.getString("error.writing.on.port") + " " + connection.getName());
    }
  }

  /**
   * read a line of string from device
   *
   * @return package string
   * @throws DeviceException in case of serial error
   */
  public final synchronized String readLine() throws DeviceException {
    // Leading bytes below 0x20 are discarded. The control byte that ends the line is consumed and
    // lost. Each byte read may time out after one second.
    StringBuffer packageString = new StringBuffer(80);
    int currentByte;

    // Skip control characters
    while ((currentByte = readByte()) < 0x20) {
    }

    // Read until the next control character
    do {
      packageString.append((char) (currentByte));
    } while ((currentByte = readByte()) >= 0x20);

    return packageString.toString();
  }

  /**
   * read bytes from device
   *
   * @return read byte
   * @throws DeviceException in case of serial error
   */
  public final synchronized int readByte() throws DeviceException {
    // Busy-polls read() until it yields a byte or one second has passed since this call began.
    long timerStop = System.currentTimeMillis() + 1000; // Timeout of 1 seconds
    int readValue = 0x00;
    try {
      while ((readValue = input.read())
        < 0 && timerStop > System.currentTimeMillis());
    } catch (Exception ex) {
      // Any exception while reading becomes a DeviceException, including a null input stream
      // before open().
      throw new DeviceException(messages.getString("error.reading.from.port") + " " + connection.getName());
    }
    if (readValue < 0) {
      // A timeout throws PartitionException, not DeviceException, and leaves lastResponse
      // unchanged.
      throw new PartitionException(messages.getString("timer.exceeded"));
    }
    lastResponse = readValue;    // Store last value as confirmation, or error
    return readValue;
  }

  /**
   * send a command.
   *
   * @param command command to send
   * @param data data to send
   * @throws DeviceException in case of serial error
   */
  public final synchronized void sendCommand(char command, String data) throws DeviceException {
    // Try up to 3 times
    for (int i = 0; i < 3; i++) {
      // Each attempt sends the whole command again. A timeout in readByte is not retried and
      // propagates at once, as does an 'E' status from waitReady.
      waitReady(); //Check if device is ready

      // The char goes out as one byte, because OutputStream.write keeps only its low eight bits.
      writeByte(command); // Write command to devce

      if (data != null) { // If there are data
        writeLine(data);
      }

      int statusByte;
      // Any byte other than ':' counts as a failed attempt.
      if ((statusByte = readByte()) == ':') { // Command successfull
        return;
      }
    }

    // If this point is reached, the device failed to answer 3 times
    throw new DeviceException(messages.getString("error.no.answer.from.device"));
  }

  /**
   * clear input buffer
   */
  public final synchronized void drainInput() {
    byte[] dummy;                     // Dummy buffer to skip data
    int availableData;                // Number of available bytes
    long timerStop;                   // Timeout of 1 second

    // Input disabled?
    if (null == input) {
      return;
    }

    try {
      // The loop always runs the full second, even on empty input, so every call costs about one
      // second.
      timerStop = System.currentTimeMillis() + 1000;

      // Loop until all input has been drained
      do {
        // Request number of available data
        if ((availableData = this.input.available()) > 0) {
          dummy = new byte[availableData];  // Create buffer for data
          input.read(dummy);                // Read them non-blocking
          // Bytes are signed, so a last byte of 0x80 or above is stored as a negative value.
          lastResponse = dummy[availableData - 1]; // Store as possible ERROR ID
        }
      } while (timerStop
        > System.currentTimeMillis());  // Max timeout
    } catch (IOException ignore) {
      // May be any thing
    }

  }

  /**
   * wait for the device to be ready
   *
   * @throws DeviceException in case of serial error
   */
  public final synchronized void waitReady() throws DeviceException {

    // First send LF
    writeByte(10);

    // If last answer was an error-status, fail
    if (lastResponse == 'E') {
      // lastResponse still holds the last byte of the previous exchange; no answer to the LF just
      // written has been read yet.
      throw new DeviceException(messages.getString("communication.error"));

    // Device signals readiness
    } else if (lastResponse == '?') {
      return;
    }

    // Drain channel
    drainInput();

    // May be we were not successfull. Give it a second chance
    if (lastResponse == 'E') {
      // After draining, lastResponse holds the last drained byte, or its earlier value if nothing
      // arrived.
      throw new DeviceException(messages.getString("communication.error"));
    } else if (lastResponse == '?') {
      // When neither status was seen, the method returns normally and the caller proceeds without
      // confirmation.
      return;
    }
  }

  /**
   * wait for answer from device
   *
   * @throws DeviceException in case of serial error
   */
  public final synchronized void awaitAnswer() throws DeviceException {
    int tmp;

    // Fail if the first received byte is an error status
    if ((tmp = readByte()) == 'E') {
      // Only the first byte is checked for 'E'; a later 'E' is skipped like any other byte. Each
      // read may time out.
      throw new DeviceException(messages.getString("communication.error"));
    }

    // Skip bytes until ':' is received
    while (tmp != ':') {
      tmp = readByte();
    }
  }

  /**
   * Open a communication channel
   *
   * @throws DeviceException in case of serial error
   */
  public final void open() throws DeviceException {
    if (null == connection) {
      throw new NullPointerException();
    }

    // Clears the status of an earlier session so waitReady does not act on a stale 'E' or '?'.
    lastResponse = -1;

    // The port must be loaded before its streams are fetched.
    connection.load(settings);  // Try to open serial port
    input = connection.getInputStream();
    output = connection.getOutputStream();
  } 

  /**
   * Close current port
   */
  public final void close() {
    if (null == connection) {
      throw new NullPointerException();
    }

    // Disconnect device
    connection.release(true);

    // With null streams, writes become no-ops and reads fail with DeviceException.
    input = null;
    output = null;
  }
}
