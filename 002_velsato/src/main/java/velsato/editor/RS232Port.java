package velsato.editor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** This class opens the RS232 communication channel to a VelsaTo
 *  and sends and receives messages.
 */
public final class RS232Port implements Entity {

    /** localized resource bundle access */
    public static ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.framework.comm.driver");
    /** global logger */
    private static final Log log = LogFactory.getLog("velsato.framework.comm.driver.rs232.RS232Port");
    // global library factory instance
    private static final LibraryFactory loggerFactory = LibraryFactory.getInstance("velsato.framework.comm");

    /** access used to obtain the port */
    private ValueAccessor connectionFactory;
    /** the serial connection of this serial/USB port */
    private SerialConnection port;
    /** serial output */
    private OutputStream output;
    /** serial input */
    private InputStream input;
    /** provider of the compatible drivers */
    private CommDriverProvider config;
    /** port name */
    public String portName;
    /** if port if occupied */
    private boolean inUse;
    /** autoclose thread */
    private AutoCloseThread autoCloseThread;

    /**
     * This lock is static, so port access is serialized across all RS232Port instances.
     */
    private static Object lock = new Object();

    // Load icon
    static {
        try {
            // This only preloads the icon; a missing image is ignored.
            new ImageStream("images/rs232port.gif", 0, null);
        } catch (ImageNotFoundException e) {
            /* No valid image file, ignore */
        }
    }

    /** Create port linked to a port number */
    public RS232Port(ValueAccessor connectionFactory, CommDriverProvider config) {
        super();
        new Vector();
        this.connectionFactory = connectionFactory;
        this.config = config;
        portName = this.connectionFactory.getKey();
        new Vector(this.config.getDrivers());
    }

    /** Return the driver's symbolic name */
    public final String getDriverName() {
        return portName;
    }

    /** Check if port is open and configured
     *  @return if port is initialized
     */
    public final boolean isOpen() {
        return port != null ? true : false;
    }

    /** Check if port can be used
     *  @return if port can be opened
     */
    public final boolean open() {
        if (isOpen()) {
            return true;
        }
        // Synchronizing on the accessor keeps two ports that share it from probing at the same
        // time.
        synchronized (connectionFactory) {
            if (connectionFactory.isValid()) {
                return false;
            } else {
                try {
                    synchronized (lock) {
                        // The port is acquired only as a test and closed again at once, so
                        // isOpen() stays false afterwards.
                        port = (SerialConnection) connectionFactory.find("velsato.framework.comm.driver.rs232.RS232Port", 1);
                        port.close();
                        port = null;
                    }
                    return true;
                } catch (ValidationException m) {
                    return false;
                }
            }
        }
    }

    /** Configure serial port to given parameters
     *  @param baudRate in Baud (bit/s)
     *  @param dataBits per character
     *  @param stopBits stop bits
     *  @param parity parity mode
     *  @param flowControl flow control mode
     *  @param timeout milliseconds until a time-out is generated
     */
    public final synchronized void configure(int baudRate, int dataBits, int stopBits, int parity, int flowControl, int timeout)
        throws FormatException {
        inUse = true;
        // inUse is set before the cancel, so an interrupted timer thread sees the port in use and
        // leaves it open.
        cancelAutoClose();
        boolean verbose = loggerFactory.isAvailable();
        if (port == null) {
            if (verbose) {
                String message = "open " + portName;
            }
            try {
                synchronized (lock) {
                    port = (SerialConnection) connectionFactory.find("velsato.framework.comm.driver.rs232.RS232Port", 50);
                    input = port.getInputStream();
                    output = port.getOutputStream();
                }
            } catch (Exception e) {
                if (verbose) {
                    e.getMessage();
                }
                // inUse is cleared first because close() does nothing while the port is in use.
                inUse = false;
                try {
                    close();
                } catch (FormatException ff1) {}
                throw new FormatException(e);
            }
        }
        try {
            synchronized (lock) {
                // The line parameters are only rewritten when one of them differs from the current
                // setting.
                if (port.getBaudRate() != baudRate
                    || port.getDataBits() != dataBits
                    || port.getStopBits() != stopBits
                    || port.getParity() != parity) {

                    if (verbose) {
                        String message = "setting to "
                            + baudRate
                            + " Baud (databits:"
                            + dataBits
                            + " parity:"
                            + parity
                            + " stopbits:"
                            + stopBits
                            + " timeout:"
                            + timeout
                            + "ms)";
                    }
                    port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
                }
                if (port.getFlowControlMode() != flowControl) {
                    port.setFlowControlMode(flowControl);
                }
                if (port.isReceiveThresholdEnabled()) {
                    port.disableReceiveThreshold();
                }
                port.notifyOnDataAvailable(true);
                if (!port.isReceiveFramingEnabled() || port.getReceiveTimeout() != timeout) {
                    port.enableReceiveTimeout(timeout);
                }
            }
        } catch (ProbeException c) {
            inUse = false;
            try {
                close();
            } catch (FormatException ff1) {}
            throw new FormatException(c);
        }
    }

    /** Release port (gives up requested driver) */
    public final synchronized void release() {
        // Release does not close the port; it starts the auto-close timer instead.
        closePort(false);
    }

    /** Stops inUse flag and closes port if possible.
     *  @param close flag for immediate closing the port
     */
    private synchronized void closePort(boolean close) {
        // When the port is not in use, this does nothing, so repeated releases start no extra
        // timers.
        if (inUse) {
            inUse = false;
            if (close) {
                try {
                    close();
                } catch (FormatException ff1) {}
            } else {
                startAutoClose();
            }
        }
    }

    /** close port */
    public final synchronized void close() throws FormatException {
        // close() is ignored while the port is in use; callers clear inUse first.
        if (!inUse) {
            if (loggerFactory.isAvailable()) {
                String message = "close " + portName;
            } else {
                log.info("close " + portName);
            }
            try {
                if (port != null) {
                    synchronized (lock) {
                        if (input != null) {
                            input.close();
                            input = null;
                        }
                        if (output != null) {
                            output.close();
                            output = null;
                        }
                        port.close();
                        port = null;
                    }
                }
            } catch (IOException e) {
                throw new FormatException(resources.getString("error.closing.port") + " " + portName);
            } finally {
                // This repeats the cleanup so that the fields end null even if a close threw
                // partway. Errors here are swallowed, but the FormatException from the catch still
                // propagates.
                try {
                    synchronized (lock) {
                        if (input != null) {
                            input.close();
                            input = null;
                        }
                        if (output != null) {
                            output.close();
                            output = null;
                        }
                        if (port != null) {
                            port.close();
                        }
                        port = null;
                    }
                } catch (Exception e) {}
            }
        }
    }

    /** writes one byte to the port */
    public final synchronized void write(int value) throws FormatException {
        try {
            // Writing before configure() or after release fails with a FormatException.
            if (!inUse) {
                throw new IOException();
            }
            synchronized (lock) {
                if (output != null) {
                    output.write(value);
                }
            }
        } catch (IOException e) {
            throw new FormatException(resources.getString("error.writing.on.port") + " " + portName);
        }
    }

    /** writes bytes to the port */
    public final synchronized void write(byte[] bytes) throws FormatException {
        try {
            if (!inUse) {
                throw new IOException();
            }
            synchronized (lock) {
                if (output != null) {
                    output.write(bytes);
                }
            }
        } catch (IOException e) {
            throw new FormatException(resources.getString("error.writing.on.port") + " " + portName);
        }
    }

    /** read byte from the port */
    public final synchronized int read() throws FormatException {
        int value = -1;
        try {
            if (!inUse) {
                throw new IOException();
            }
            synchronized (lock) {
                if (input != null) {
                    value = input.read();
                }
            }
        } catch (IOException e) {
            throw new FormatException(resources.getString("error.reading.from.port") + " " + portName);
        }
        // A -1 is reported as a time-out, whether it came from the stream or from there being no
        // input stream.
        if (value == -1) {
            throw new ApplicationException(resources.getString("timer.exceeded"));
        }
        return value;
    }

    /** Start a non-blocking time-out */
    private synchronized void startAutoClose() {
        // A new thread is started only when none is waiting. The loop then waits until run() has
        // set running, so that cancelAutoClose can see it.
        if (autoCloseThread == null || !autoCloseThread.running) {
            autoCloseThread = new AutoCloseThread();
            autoCloseThread.start();
            while (!autoCloseThread.running) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {}
            }
        }
    }

    /** The autoclose check is only performed once after requesting driver or after
     *  last reading action. If the original call to driver lasted more than
     *  the autoclose time-out, the check returns false => driver would be closed
     *  => exception when try to write/read to port. So we need logic to cancel
     *  even pending autoclose checks.
     */
    public final synchronized void cancelAutoClose() {
        if (autoCloseThread != null && autoCloseThread.running) {
            // The interrupt cuts the sleep short. The loop waits until the thread has passed its
            // wait.
            autoCloseThread.interrupt();
            while (autoCloseThread.running) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {}
            }
        }
    }

    public static LibraryFactory getLoggerFactory() {
        return loggerFactory;
    }

    public static boolean isPortInUse(RS232Port rs232Port) {
        return rs232Port.inUse;
    }

    public static SerialConnection getPort(RS232Port rs232Port) {
        return rs232Port.port;
    }

    public static Log getLogger() {
        return log;
    }

    /** Closes the port after the autoclose time-out if it is not in use */
    private final class AutoCloseThread extends Thread {
        /** set while waiting for the time-out */
        public volatile boolean running;

        AutoCloseThread() {
            super("RS232Port Autoclose");
        }

        @Override
        public final void run() {
            running = true;
            try {
                // An interrupt also falls through to the in-use check below.
                Thread.sleep(RS232Driver.getAutocloseTimeout());
            } catch (InterruptedException e) {
                /* we were interrupted, so, close */
            }
            // running is cleared before close(), which needs this port's monitor. cancelAutoClose
            // holds that monitor while it waits for running to clear, so clearing it first keeps
            // the two from blocking each other.
            running = false;
            boolean debug = getLoggerFactory().isAvailable();
            try {
                if (!isPortInUse(RS232Port.this)) {
                    if (getPort(RS232Port.this) != null) {
                        if (debug) {
                            String message = "timeout " + RS232Port.this.portName;
                        }
                        RS232Port.this.close();
                    }
                }
            } catch (FormatException ff1) {
                if (debug) {
                    ff1.getMessage();
                } else {
                    getLogger().error(ff1);
                }
            }
        }
    }

}
