package velsato.comm;

import java.io.IOException;
import java.io.InterruptedIOException;

import velsato.io.BasicInputStream;
import velsato.io.BasicOutputStream;
import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.comm.I2C_SCL;
import velsato.ise.arch.jcvm.component.comm.I2C_SDA;
import velsato.ise.framework.logger.LogUtil;
import velsato.ise.framework.signal.i2c.I2CRequestSignal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class to access I2C.
 */
public class I2C implements BasicInputStream, BasicOutputStream {
  private static Log log = LogFactory.getLog(I2C.class);

  /**
   * The I2C address assignments.
   */
  /**
   * The default slave 7bit address mode.
   */
  public final static int MODE_7BIT = 0;
  /**
   * The default slave 10bit address mode.
   */
  public final static int MODE_10BIT = 1;

  /**
   * The address with which this master tries to communicate with a slave.
   */
  private int m_address;

  /**
   * The maximum number of retries of reading an i2c bus.
   */
  private static final int ERRORCOUNTS = 3;

  /**
   * The actual number of errors.
   */
  private int m_errorCount = 0;

  /**
   * The i2c driver.
   */
  private I2C_SDA m_i2c;

  /**
   * Constructs a new <t>I2C</t> instance.
   * 
   * @param address
   *          address of the slave; the full address is used, which means you
   *          system will add a bit to distinguish between read and write
   *          without notification of the I2C-slave.
   */
  public I2C(int address) {
    // Same as MODE_7BIT in the two-argument constructor: the address reaches the driver unchanged.
    log.info("new I2C - address: " + address);
    m_address = address;
    m_i2c = (I2C_SDA) APIMapper.getInstance().getModelEntity(
        "velsato.comm.I2C:SDA");
    // The SCL entity must be attached to the SDA driver before any read or write request is made.
    m_i2c.setSCL((I2C_SCL) APIMapper.getInstance().getModelEntity(
        "velsato.comm.I2C:SCL"));
  }

  /**
   * Constructs an <t>I2C</t> instance.
   * 
   * @param address
   *          address of the slave
   * @param mode
   *          addressing mode - 7bit or 10bit
   */
  public I2C(int address, int mode) {
    log.info("new I2C - address: " + address + ", mode: " + mode);
    // The sign carries the mode, so the 10-bit address 0x2A0 is stored as -672. A mode other than
    // the two constants leaves m_address at its default of 0.
    switch (mode) {
    case MODE_7BIT:
      m_address = address;
      break;
    case MODE_10BIT:
      // 10bit addresses are passed on negated
      m_address = -address;
      break;
    default:
    }
    m_i2c = (I2C_SDA) APIMapper.getInstance().getModelEntity(
        "velsato.comm.I2C:SDA");
    m_i2c.setSCL((I2C_SCL) APIMapper.getInstance().getModelEntity(
        "velsato.comm.I2C:SCL"));
  }

  /**
   * Writes the data array with the help of <t>I2C_SDA</t> on the I2C bus.
   * 
   * @see BasicOutputStream#write(byte[], int, int)
   */
  public void write(byte[] data, int offset, int length) throws IOException {
    // The driver takes a whole array, so the requested slice is copied out first. offset and
    // length must lie within data.
    byte[] newData = new byte[length];
    System.arraycopy(data, offset, newData, 0, length);
    m_i2c.requestWriting(m_address, newData);
    // The log shows the whole data array, not only the slice that was sent.
    log.debug("data: " + LogUtil.arrayToString(data) + ", offset: " + offset
        + ", length: " + length);
  }

  /**
   * Reads <t>length</t> bytes from the I2C bus and writes them at the position
   * <t>offset</t>.
   * 
   * @see BasicInputStream#read(byte[], int, int)
   */
  public int read(byte[] data, int offset, int length) throws IOException {
    log.debug("data: " + LogUtil.arrayToString(data) + ", start index: "
        + offset + ", length: " + length);
    // After five timed-out reads in a row (ERRORCOUNTS + 2), every read fails here without
    // touching the bus. The count is cleared only by a successful read further down.
    if (m_errorCount >= ERRORCOUNTS + 2) {
      throw new IOException();
    }

    I2CRequestSignal request = m_i2c.requestReading(m_address, length);
    int counter = 0;
    // Polls with 10 ms sleeps and gives up on the fifth check, after about 40 ms. An interrupted
    // sleep ends the read with an InterruptedIOException.
    while (!request.isResponded()) {
      if (counter > ERRORCOUNTS) {
        log.warn("I2C - No response from i2c device!");
        m_errorCount++;
        throw new IOException();
      }
      try {
        Thread.sleep(10);
        counter++;
      } catch (InterruptedException exc) {
        Thread.currentThread().interrupt();
        throw new InterruptedIOException();
      }
    }

    byte[] newData = request.getResponseData();
    // The device may answer with fewer bytes than asked for. Only those are copied, and their
    // count is returned.
    length = Math.min(newData.length, length);
    System.arraycopy(newData, 0, data, offset, length);
    m_errorCount = 0;
    return length;
  }

  /**
   * Write the whole byte array on the I2C bus.
   * 
   * @see BasicOutputStream#write(byte[])
   */
  public void write(byte[] data) throws IOException {
    write(data, 0, data.length);
  }

  /**
   * Reads up to the length of the given array from the I2C bus; the given
   * array will not be read but filled.
   * 
   * @see BasicInputStream#read(byte[])
   */
  public int read(byte[] data) throws IOException {
    return read(data, 0, data.length);
  }

  /**
   * Writes two given byte arrays to the I2C bus.
   * 
   * @see BasicOutputStream#write(byte[], byte[], int, int)
   */
  public void write(byte[] cmd, byte[] data, int offset, int length)
      throws IOException {

    byte[] newData = new byte[cmd.length + length];
    System.arraycopy(cmd, 0, newData, 0, cmd.length);
    System.arraycopy(data, offset, newData, cmd.length, length);
    m_i2c.requestWriting(m_address, newData);
    log.debug("cmd: " + LogUtil.arrayToString(cmd) + ", data: "
        + LogUtil.arrayToString(data) + ", offset: " + offset + ", length: "
        + length);
  }

  /**
   * Writes the first byte array on the I2C bus and reads the second array with
   * the address as <t>offset</t> and length <t>length</t>.
   * 
   * @see BasicInputStream#read(byte[], byte[], int, int)
   */
  public int read(byte[] cmd, byte[] data, int offset, int length)
      throws IOException {
    log.debug("cmd: " + LogUtil.arrayToString(cmd) + ", data: "
        + LogUtil.arrayToString(data) + ", offset: " + offset + ", length: "
        + length);
    if (m_errorCount >= ERRORCOUNTS + 2) {
      throw new IOException();
    }

    // The command bytes are sent and the reply is read as one driver request. Polling works as in
    // read(byte[], int, int) but with 20 ms steps, about 80 ms in all.
    I2CRequestSignal request = m_i2c.requestWritingReading(m_address, cmd,
        length);
    int counter = 0;
    while (!request.isResponded()) {
      if (counter > ERRORCOUNTS) {
        log.warn("I2C - No response from i2c device!");
        m_errorCount++;
        throw new IOException();
      }
      try {
        Thread.sleep(20);
        counter++;
      } catch (InterruptedException exc) {
        Thread.currentThread().interrupt();
        throw new InterruptedIOException();
      }
    }

    byte[] newData = request.getResponseData();
    // As in read(byte[], int, int), only the bytes the device answered with are copied, and their
    // count is returned.
    length = Math.min(newData.length, length);
    System.arraycopy(newData, 0, data, offset, length);

    m_errorCount = 0;
    return length;
  }

  /**
   * Close the input stream and release resources associated with it.
   * 
   */
  public void close() {
    // Only the address is cleared and the bus entities stay bound, so a later call targets address
    // 0.
    m_address = 0;
    log.debug("");
  }

  /**
   * Writes a byte on the I2C bus.
   * 
   * @see BasicOutputStream#write(int)
   */
  public void write(int data) throws IOException {
    log.debug("data: " + data);
    // Only the low eight bits are sent, so 0x1FF goes out as 0xFF.
    write(new byte[] { (byte) data }, 0, 1);
  }

  /**
   * Reads a byte from the I2C bus.
   * 
   * @see BasicInputStream#read()
   */
  public int read() throws IOException {
    byte[] result = new byte[1];
    // The single byte is read through the command variant with a null command.
    read(null, result, 0, 1);
    // Masked to 0-255 like UART.read(), so 0xFF comes back as 255, not -1.
    int uresult = 0xFF & (int) result[0];
    log.debug("return: " + uresult);
    return (uresult);
  }

  // Methods the I2C class does not support:

  /**
   * The current implementation does not support the skip-method.
   * 
   * @see BasicInputStream#skip(int)
   * @throws IOException
   *           always
   */
  public int skip(int n) throws IOException {
    throw new IOException();
  }

  /**
   * The current implementation does not support the available-method.
   * 
   * @see velsato.io.BasicInputStream#available()
   * @throws IOException
   *           always
   */
  public int available() throws IOException {
    throw new IOException();
  }

  /**
   * The current implementation does not support the mark-method.
   * 
   * @see velsato.io.BasicInputStream#mark(int)
   */
  public void mark(int readlimit) {
  }

  /**
   * The current implementation does not support the reset-method.
   * 
   * @see velsato.io.BasicInputStream#reset()
   * @throws IOException
   *           always
   */
  public void reset() throws IOException {
    throw new IOException();
  }

  /**
   * The current implementation does not support the markSupported-method.
   * 
   * @see velsato.io.BasicInputStream#markSupported()
   * @return <t>always false</t>
   */
  public boolean markSupported() {
    return false;
  }

  /**
   * Because this class does not support usual buffering, this method cannot be
   * supported, too.
   * 
   * @see velsato.io.BasicOutputStream#flush()
   * @throws IOException
   *           always
   */
  public void flush() throws IOException {
    throw new IOException();
  }
}
