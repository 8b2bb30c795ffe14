/*
 * Exchanges FT1.2 telegrams over an RS-232 port. connect opens the port at 19200 baud and starts a
 * polling thread. The send methods write ACK, data and null telegrams byte by byte. The polling
 * thread parses incoming bytes and hands each ACK or complete telegram to the forwarder given to
 * the constructor. Parsing is a two-level state machine: m_state_global chooses between idle,
 * data-telegram and null-telegram parsing, and m_state tracks the position inside the current
 * telegram. connect must succeed before any send method is called, since each one writes to the
 * port that connect stores.
 */
package velsato.ise.components.ft1_2;

import velsato.ise.framework.comm.CommException;
import velsato.ise.framework.comm.rs232.RS232Port;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.ft1_2.FT1_2ACKSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2DataSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2NullSignal;
import velsato.ise.framework.time.StopWatch;

public class FT1_2OverRS232 {

    private static Logger logger = LoggerFactory.createLogger("Components"); //$NON-NLS-1$
    private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.components.ft1_2"); //$NON-NLS-1$

    /**
     * Set by connect, then used both by the send methods on the caller's thread and by the polling
     * thread that reads from it.
     */
    private RS232Port m_port;
    private PollingThread m_pollingThread;
    private FT1_2Forwarder m_forwarder;
    /**
     * Both values stay at these defaults; m_baudrate is also reported in every ACK signal passed
     * to the forwarder.
     */
    private int m_baudrate = 19200;
    private int m_timeout = 100;

    public FT1_2OverRS232(FT1_2Forwarder forwarder) {
        m_forwarder = forwarder;
    }

    public boolean connect(RS232Port port) {
        // The port is stored before it is opened, so the error message and a later disconnect can
        // still refer to it when opening fails.
        m_port = port;
        try {
            // 8 data bits, 1 stop bit, parity mode 2
            m_port.connect(this.m_baudrate, 8, 1, 2, 0, m_timeout);
        } catch (CommException e) {
            // On failure no polling thread is started, so nothing is received until a later
            // connect succeeds.
            String message = resourceBundle.getString("port.error.connect") + " '" + m_port.getName() + "'!"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            logger.error(message);
            return false;
        }
        // Each successful connect creates a fresh thread; a thread stopped by disconnect is never
        // restarted.
        m_pollingThread = new PollingThread();
        m_pollingThread.start();
        return true;
    }

    public void disconnect() {
        if (m_pollingThread != null) {
            // This only clears the run flag, which the loop checks between reads, so the thread
            // ends after the read in progress returns or throws.
            m_pollingThread.stopPolling();
        }
        if ((m_port != null) && m_port.isOpen()) {
            m_port.disconnect();
        }
    }

    /**
     * Writes the single ACK byte, which the polling thread recognises only in its idle state.
     */
    public void sendACK() throws CommException {
        m_port.write(0xe5);
    }

    /**
     * Writes a variable-length telegram: start byte, the length twice, start byte again, control
     * byte, data, checksum and end byte. The length counts the control byte plus the data, so
     * three data bytes give a length of 4. The checksum comes from the signal and is not computed
     * here.
     */
    public void sendDataTelegram(FT1_2DataSignal signal) throws CommException {
        m_port.write(0x68);
        m_port.write(signal.getData().length + 1);
        m_port.write(signal.getData().length + 1);
        m_port.write(0x68);
        m_port.write(signal.getControlByte());
        for (int i = 0; i < signal.getData().length; i++) {
            m_port.write(signal.getData()[i]);
        }
        m_port.write(signal.getChecksum());
        m_port.write(0x16);
    }

    /**
     * Writes a fixed four-byte telegram with no length or data: start byte, control byte, checksum
     * and end byte.
     */
    public void sendNullTelegram(FT1_2NullSignal signal) throws CommException {
        m_port.write(0x10);
        m_port.write(signal.getControlByte());
        m_port.write(signal.getChecksum());
        m_port.write(0x16);
    }

    /**
     * Runs the receive loop on its own thread; apart from m_running, the parser fields below are
     * used only by this thread.
     */
    private class PollingThread extends Thread {

        private static final int STATE_IDLE = 0;
        private static final int STATE_DATA_TELEGRAM = 1;
        private static final int STATE_NULL_TELEGRAM = 2;
        private static final int ACK = 0xe5;
        private static final int START_DATA = 0x68;
        private static final int START_NULL = 0x10;
        private static  final int END = 0x16;

        private static final int STATE_START_1 = 0;
        private static final int STATE_LENGTH_1 = 1;
        private static final int STATE_LENGTH_2 = 2;
        private static final int STATE_START_2 = 3;
        private static final int STATE_CONTROL = 4;
        private static final int STATE_DATA = 5;
        private static final int STATE_CHECKSUM = 6;
        private static final int STATE_END = 7;

        /**
         * Volatile because stopPolling writes it from another thread while run reads it.
         */
        private volatile boolean m_running = true;
        /**
         * Stays STATE_IDLE until a start byte selects data or null telegram parsing; every
         * finished telegram returns here.
         */
        private int m_state_global = STATE_IDLE;
        private int m_state = STATE_START_1;
        /**
         * Index of the next data byte within m_data; it is reset after the last data byte is
         * stored or when an exception resets the parser.
         */
        private int m_counter = 0;
        private int m_control;
        private byte[] m_data;
        private int m_length;

        /**
         * Consumes one byte of a data telegram per call, beginning with the first start byte. The
         * first length byte sizes m_data to length - 1, because the length includes the control
         * byte.
         */
        private void interpreteData(int ch) {
            switch (m_state) {
            case STATE_START_1:
                m_state = STATE_LENGTH_1;
                break;
            case STATE_LENGTH_1:
                m_length = ch;
                // For example, a length of 4 gives three data bytes, stored at indices 0 to 2.
                m_data = new byte[m_length - 1];
                m_state = STATE_LENGTH_2;
                break;
            case STATE_LENGTH_2:
                if (m_length != ch) {
                    System.err.println("FT1.2OverRS232 - ERROR - wrong length"); //$NON-NLS-1$
                    m_state = STATE_START_1;
                    m_state_global = STATE_IDLE;
                }
                m_state = STATE_START_2;
                break;
            case STATE_START_2:
                if (ch != START_DATA) {
                    System.err.println("FT1.2OverRS232 - ERROR - second start byte expected"); //$NON-NLS-1$
                    m_state = STATE_START_1;
                    m_state_global = STATE_IDLE;
                }
                m_state = STATE_CONTROL;
                break;
            case STATE_CONTROL:
                m_control = ch;
                m_state = STATE_DATA;
                break;
            case STATE_DATA:
                // The last data byte sits at index length - 2; with a length of 4, the byte stored
                // at counter 2 moves the parser on to the checksum.
                if (m_counter == (m_length - 2)) {
                    m_data[m_counter] = (byte)ch;
                    m_counter = 0;
                    m_state = STATE_CHECKSUM;
                } else {
                    m_data[m_counter] = (byte)ch;
                    m_counter++;
                }
                break;
            case STATE_CHECKSUM:
                // checksum byte is skipped here
                m_state = STATE_END;
                break;
            case STATE_END:
                if (ch == END) {
                    // A telegram is forwarded only when the end byte closes it; either way the
                    // parser returns to idle for the next telegram.
                    m_forwarder.sendDataTelegram(m_control, m_data);
                } else {
                    System.err.println("FT1.2OverRS232 - ERROR - end byte expected"); //$NON-NLS-1$
                }
                m_state = STATE_START_1;
                m_state_global = STATE_IDLE;
                break;
            }
        }

        /**
         * Consumes one byte of a null telegram per call, reusing the start, control, checksum and
         * end states and skipping the length and data states.
         */
        private void interpreteNull(int ch) {
            switch (m_state) {
            case STATE_START_1:
                // start byte consumed, the control byte follows
                m_state = STATE_CONTROL;
                break;
            case STATE_CONTROL:
                m_control = ch;
                m_state = STATE_CHECKSUM;
                break;
            case STATE_CHECKSUM:
                // checksum byte is skipped here
                m_state = STATE_END;
                break;
            case STATE_END:
                if (ch == END) {
                    m_forwarder.sendNullTelegram(m_control);
                } else {
                    System.err.println("FT1.2OverRS232 - ERROR - end byte expected"); //$NON-NLS-1$
                }
                m_state = STATE_START_1;
                m_state_global = STATE_IDLE;
                break;
            }
        }

        public void run() {
            while (m_running) {
                try {
                    // Each pass reads one byte and dispatches it according to the global state.
                    int ch = m_port.read();
                    switch (m_state_global) {
                    case STATE_IDLE:
                        switch (ch) {
                        case ACK:
                            // An ACK is recognised only between telegrams; inside a telegram the
                            // same byte value is parsed as telegram content.
                            m_forwarder.sendACK(new FT1_2ACKSignal(StopWatch.getElapsedTime(),
                                                                   m_baudrate,
                                                                   5F, 0F, 0));
                            break;
                        case START_DATA:
                            m_state_global = STATE_DATA_TELEGRAM;
                            m_state = STATE_START_1;
                            // The start byte is also fed to the parser, so STATE_START_1 consumes
                            // it and the next byte read is taken as the first length byte.
                            interpreteData(ch);
                            break;
                        case START_NULL:
                            m_state_global = STATE_NULL_TELEGRAM;
                            m_state = STATE_START_1;
                            interpreteNull(ch);
                            break;
                        default:
                            // Any other byte outside a telegram is reported and dropped, and the
                            // parser waits for the next start or ACK byte.
                            System.err.println("FT1.2OverRS232 - ERROR - receiving: " + Integer.toHexString(ch)); //$NON-NLS-1$
                        }
                        break;
                    case STATE_DATA_TELEGRAM:
                        interpreteData(ch);
                        break;
                    case STATE_NULL_TELEGRAM:
                        interpreteNull(ch);
                        break;
                    }
                } catch (CommException e) {
                    // A failed read leaves the parser state as it was and only yields before the
                    // next attempt.
                    yield();
                } catch (Exception e) {
                    // Any other exception resets the parser to idle, so the next start byte begins
                    // a fresh telegram. A length byte of 0 gives a negative array size, and a
                    // length of 1 gives an empty m_data that the first data byte overruns.
                    m_state = STATE_START_1;
                    m_state_global = STATE_IDLE;
                    m_counter = 0;
                }
            }
        }

        public void stopPolling() {
            m_running = false;
        }
    }
}
