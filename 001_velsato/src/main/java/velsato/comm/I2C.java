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
 *  The I2C class implements the I2C protocol, which is a simple two wire protocol.
 * The connections are SDA (serial data) and SCL (serial clock). The I2C class is
 * for a connection in a master mode.
 * Pullup resistors should be used for both SDA and SCL when the I2C is used.
 */
public class I2C implements BasicInputStream, BasicOutputStream {

    private static Log log = LogFactory.getLog(I2C.class);

    /** 7 bit mode */
    public static final int MODE_7BIT = 0;
    /** 10 bit mode */
    public static final int MODE_10BIT = 1;

    /** In 7 bit mode this is the address, in 10 bit mode the negated address */
    private int m_address;

    private I2C_SDA m_i2c;

    private static final int ERRORCOUNTS = 3;
    /** after 5 consecutive errors, reading is disabled **/
    private int m_errorCount = 0;

    /**
     * Creates an I2C Connection.
     * If your I2C communication does not work,
     * please try to adjust pullup resistors and the length of wires first.
     *
     *@param address Address of the recipient.
     */
    public I2C(int address) {
        log.info("new I2C - address: " + address);
        // Stored as given, so this constructor always uses 7-bit mode.
        m_address = address;

        m_i2c = (I2C_SDA)APIMapper.getInstance().getModelEntity("velsato.comm.I2C:SDA");
        m_i2c.setSCL((I2C_SCL)APIMapper.getInstance().getModelEntity("velsato.comm.I2C:SCL"));
    }

    /**
     * Creates an I2C Connection with specified size of address field
     *
     *@param address Address of the recipient, in the MODE_7Bit mode
     *a 7 bit number, in MODE_10Bit mode a 10 bit number.
     *@param mode possible values: MODE_7BIT, MODE_10BIT
     */
    public I2C(int address, int mode) {
        log.info("new I2C - address: " + address + ", mode: " + mode);
        switch(mode) {
        case MODE_7BIT:
            m_address = address;
            break;
        case MODE_10BIT:
            // The sign marks the mode: 10-bit addresses are stored negated, 7-bit ones as given.
            // An unknown mode leaves the address at 0.
            m_address = -address;
            break;
        }

        m_i2c = (I2C_SDA)APIMapper.getInstance().getModelEntity("velsato.comm.I2C:SDA");
        m_i2c.setSCL((I2C_SCL)APIMapper.getInstance().getModelEntity("velsato.comm.I2C:SCL"));
    }

    /**
     * Sends data to the recipient.
     *
     * @param in the data to be sent.
     * @param inOffset the position in buffer where the data starts at.
     * @param inLength how much data (bytes) is sent.
     *
     * @return the amount of bytes transfered.
     */
    public int write(byte[] in, int inOffset, int inLength)
        throws java.io.IOException {

        // Only the slice starting at inOffset is sent, copied into a new array of exactly inLength
        // bytes.
        byte [] data = new byte[inLength];
        System.arraycopy(in, inOffset, data, 0, inLength);
        m_i2c.requestWriting(m_address, data);
        log.debug("data: " + LogUtil.arrayToString(in) + ", offset: " + inOffset + ", length: " + inLength);
        return inLength;
    }

    /**
     *
     * Fetch from I2C-Peripheral. 
     *
     * @param out the data is put here.
     * @param outOffset the position in buffer where the data starts at.
     * @param outLength how much data could be read
     *
     * @return the amount of bytes transfered.
     *
     * @exception java.io.IOException If the device does not respond.
     */
    public int read(byte[] out, int outOffset, int outLength)
        throws java.io.IOException {

        log.debug("data: " + LogUtil.arrayToString(out) + ", start index: " + outOffset + ", length: " + outLength);

        // The device is no longer contacted once five timeouts occur in a row. Only a successful
        // read resets the count, so from then on every read throws at once.
        if(m_errorCount<5) {

        I2CRequestSignal signal = m_i2c.requestReading(m_address, outLength);
        int dead=0;
        // Up to four 10 ms sleeps, about 40 ms in all, before giving up. An interrupted sleep ends
        // the read with an InterruptedIOException.
        while (!signal.isResponded()) {
            if (dead>3) {

                log.warn("I2C - No response from i2c device!");
                m_errorCount++;
                throw new IOException();
            }
            try {
                Thread.sleep(10);
                dead++;
            } catch (InterruptedException exc) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
        
        byte[] response = signal.getResponseData();
        
        // A shorter response shortens the result: asking for 8 bytes and getting 3 copies and
        // returns 3.
        outLength = Math.min(response.length, outLength);
        System.arraycopy(response, 0, out, outOffset, outLength);
                
        m_errorCount = 0;
        return outLength;
        }
        else throw new IOException();
    }

    /**
     *
     * Sends data and theirs commands to the recipient.
     *
     * @param cmd command data putting here.
     * @param data the data is put here. 
     * @param offset the position in buffer where the data starts at.
     * @param length how much data can be send.
     *
     * @return the amount of bytes transfered.
     */
    public int write(byte[] cmd, byte[] data, int offset, int length)
        throws java.io.IOException {

        // Command and data go out as one transfer. With a 2-byte cmd and length 3, five bytes are
        // sent and 3 is returned.
        byte [] buffer = new byte[cmd.length + length];
        System.arraycopy(cmd, 0, buffer, 0, cmd.length);
        System.arraycopy(data, offset, buffer, cmd.length, length);
        m_i2c.requestWriting(m_address, buffer);
        log.debug("cmd: " + LogUtil.arrayToString(cmd) + ", data: " + LogUtil.arrayToString(data) + ", offset: " + offset + ", length: " + length);
        return length;
    }

    /**
     * Fetch from I2C-Peripheral. 
     *
     * @param cmd command data putting here.
     * @param data the data is put here. 
     * @param offset the position in buffer where the data starts at.
     * @param length how much data can be read.
     *
     * @return the amount of bytes transfered.
     *
     * @exception java.io.IOException If the device does not respond.
     */

    public int read(byte[] cmd, byte[] data, int offset, int length)
        throws java.io.IOException {

        log.debug("cmd: " + LogUtil.arrayToString(cmd) + ", data: " + LogUtil.arrayToString(data) + ", offset: " + offset + ", length: " + length);

        if(m_errorCount<5) {

            I2CRequestSignal signal = m_i2c.requestWritingReading(m_address, cmd, length);
            int dead=0;
            // Same scheme as the plain read, but with 20 ms sleeps, about 80 ms in all.
            while (!signal.isResponded()) {
                if (dead>3) {

                    log.warn("I2C - No response from i2c device!");
                    m_errorCount++;
                    throw new IOException();
                }
                try {
                    Thread.sleep(20);
                    dead++;
                } catch (InterruptedException exc) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            byte[] response = signal.getResponseData();
            // Only the bytes the device answered with are copied, and their count is returned. The
            // shared error count is reset here too.
            length = Math.min(response.length, length);
            System.arraycopy(response, 0, data, offset, length);
            m_errorCount = 0;           
            
        }
        else throw new IOException();
        return length;
    }

    /**
     * Closes the I2C connection by clearing the address.
     */

    public void close() {
        // Only the address is cleared. Later calls still reach the transceiver, now with address
        // 0.
        m_address = 0;

        log.debug("");
    }

    /**
     *
     * Write data to I2C-Peripheral. 
     *
     * @param data the data to be written.
     */
    public void write(char data)
        throws java.io.IOException {

        log.debug("data: " + data);
        write(new byte []{(byte)data}, 0, 1);
    }

    /**
     *
     * Read from I2C-Peripheral. 
     *
     * @return the read char 
     *
     * @exception java.io.IOException If the device does not respond.
     */

    public char read()
        throws java.io.IOException {

        byte [] data = new byte []{0};
        // One byte is fetched through the command read with a null command, so it shares the error
        // count and the 80 ms wait.
        read(null, data, 0, 1);
        // data[0] is signed, so it is masked to 0..255: 0x90 is returned as char 0x0090.
        int result = data[0] & 0xFF;

        log.debug("return: " + result);
        return (char)result;
    }
}
