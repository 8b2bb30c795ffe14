package velsato.ide;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Class that implements the protocol required to communicate with the runtime
 * system contained in the controller.
 */
public final class ProtocolConnection implements DeviceConnection {

    /**
     * Sychronization lock for mediating data transfers and mode changes.
     */
    private StreamConnection lock;

    /**
     * Has the list of listeners to notify when the module has progressed.
     */
    public List listeners = new Vector();

    /**
     * The flash handler for the currently associated target device.
     */
    private FlashSize config;

    /**
     * The currently last mode byte.
     */
    public int lastMode = -1;

    /**
     * The xmodem protocol handler required to communicate with the XModem
     * capabilities of the Firmware.
     */
    private XModemTransfer protocol;

    /**
     * The timer used for polling.
     */
    public Timer pollTimer;

    /**
     * Creates a new instance of ProtocolConnection.
     * 
     * @param lock transfer object for read/writebytes.
     * @param settings -- the settings required for accessing the
     * xmodem handler.
     */
    public ProtocolConnection(final StreamConnection lock,
    		final SerialPortSettings settings) {
        super();
        this.lock = lock;
        protocol = new XModemTransfer(settings);
        // The protocol handler writes through the same object that serves as the transfer lock.
        protocol.connection = this.lock;
    }

    /**
     * A reset simply cancels a transmission.
     */
    public final void reset() {
        protocol.cancel();
    }

    /**
     * Set the target service to the specified mode unless it is already in this
     * mode. Uses the "b" command and sends the mode byte as an ascii digit.
     * 
     * @param bt the needed mode setting.
     * @throws DeviceException if the operation fails.
     */
    private void setMode(final int bt)
            throws DeviceException {
        // lastMode starts at -1, so the first call always sends the command; later calls skip it
        // when the mode is unchanged.
        if (this.lastMode == bt) {
            return;
        }
        protocol.waitReady();
        protocol.writeByte('b');
        protocol.writeSpace();
        // Only modes 0 to 9 map to a single ASCII digit, for example 3 gives '3'.
        protocol.writeByte(bt + '0');
        // lastMode is updated only after the command was written without an exception.
        this.lastMode = bt;

    }

    /**
     * Reads a given number of bytes from the specified address. Uses the "r"
     * command to fetch a data dump from the device.
     * 
     * @param offset index where to start reading
     * @param bytesToRead number of bytes to read
     * @param session the project settings to use
     * @return A block with the memory dump.
     * @throws DeviceException in the case of unexpected protocol events.
     */
    public final byte[] readBytes(final int offset,
    		final int bytesToRead, final ProjectSession session)
            throws DeviceException {
        byte[] buffer;

        // The cancel flag is cleared before waiting for the lock.
        protocol.cancelled = false;

        // Only one read or write runs on the connection at a time.
        synchronized (lock) {
            try {
                protocol.open();
                setMode(session.getKind());

                final Object to = null;

                protocol.waitReady();
                protocol.writeByte('r');

                // Write offset.
                String hexOffset = "0000" + Integer.toHexString(offset);
                // Keeps the last four hex digits: 10 gives "000a", and 0x12345 gives "2345".
                hexOffset = hexOffset
                        .substring(hexOffset.length() - 4);
                protocol.writeBytes(hexOffset.getBytes()); // offset

                final byte[] receivedBytes;
                String cnt = "0000"
                        + Integer.toHexString(bytesToRead);
                // The count is truncated to four hex digits in the same way.
                cnt = cnt.substring(cnt.length() - 4);
                protocol.writeBytes(cnt.getBytes());

                // Separators as required by Command pattern.
                protocol.writeSeparator();
                protocol.writeSeparator();
                // The expected byte count is bytesToRead times config.getMinor(), so setHandler
                // must have been called first.
                protocol.writeSeparator();

                // Number of bytes to receive.
                protocol.bytesRemaining = bytesToRead
                        * this.config.getMinor();

                // Receive data.
                receivedBytes = protocol.receive();

                protocol.close();

                buffer = receivedBytes;
            }
            catch (DownloadInterruptedException e) {
                // endTransaction runs on every path out of the transfer.
                protocol.close();
                throw e;
            }
            catch (DeviceException e) {
                protocol.close();

                // A failure after a cancel is reported as an interruption.
                if (protocol.cancelled) {
                    throw new DownloadInterruptedException();
                }

                throw e;
            }
        }

        return buffer;
    }

    /**
     * Writes a sequence of bytes to the specified memory location. A command
     * sequence is sent to the connected processor module and then the actual
     * bytes are sent.
     * 
     * @param data The data to write
     * @param offset The address.
     * @param session the project settings to use
     * @throws DeviceException in the case of unexpected protocol events.
     */
    public final void writeBytes(final byte[] data,
    		final int offset, final ProjectSession session)
            throws DeviceException {

        // The cancel flag is cleared before waiting for the lock.
        protocol.cancelled = false;

        synchronized (lock) {
            try {
                protocol.open();
                setMode(session.getKind());

                final Object to = null;

                protocol.waitReady();
                protocol.writeByte('w');

                String hexIndex = "0000" + Integer.toHexString(offset);
                // The start address is sent as its last four hex digits.
                hexIndex = hexIndex.substring(hexIndex.length() - 4);

                // 4 hex-digits for the start address
                protocol.writeBytes(hexIndex.getBytes());

                // Separator as required by Command pattern.
                protocol.writeSeparator();

                // The actual data
                protocol.send(data);

                protocol.close();

            }
            catch (DownloadInterruptedException e) {
                protocol.close();
                throw e;
            }
            catch (DeviceException e) {
                // endTransaction runs before the error is reported.
                protocol.close();

                // A failure after a cancel is reported as an interruption.
                if (protocol.cancelled) {
                    throw new DownloadInterruptedException();
                }

                throw e;
            }
        }
    }

    /**
     * Stops the polling timer.
     */
    public final void flush() {
        if (pollTimer != null) {
		pollTimer.cancel();
	}

        // Clearing the field lets the next setRange create a new timer.
        pollTimer = null;
    }

    /**
     * Initializes the timer for polling the progress of the transmission. The
     * listeners are notified every 500 milliseconds.
     * 
     * @param start The offset where to start
     * @param end The last byte.
     */
    public final void setRange(final int start, final int end) {
        // The counters are reset on each call, but the timer task keeps the range it was created
        // with until flush.
        protocol.sentCount = 0;
        protocol.bytesWritten = 0;

        if (pollTimer == null) {
            pollTimer = new Timer();

            TimerTask task = new TimerTask() {

                /**
                 * Triggers notification.
                 */
                @Override
                public final void run() {
                    notifyFromTimer(ProtocolConnection.this, start, end);
                }
            };

            // The first run is immediate and later runs come every 500 ms on the timer's own
            // thread. The timer thread is not a daemon, so it keeps running until flush.
            pollTimer.scheduleAtFixedRate(task, 0, 500);
        }
    }

    /**
     * Notifies change listeners.
     * 
     * @param start The start address of the transmission
     * @param end Last address to be transmitted.
     */
    private void notifyListeners(int start, int end) {

        // Notify the listeners.
        ValueChangeEvent e = new ValueChangeEvent(this,
                0, start,
                (end == 0) ? protocol.sentCount
                        : protocol.bytesWritten);
        // The event carries sentCount when end is 0, otherwise bytesWritten. Listeners are called
        // while the list is locked.
        synchronized (listeners) {
            for (Iterator iter = listeners.iterator(); iter
                    .hasNext();) {
                ModelListener listener = (ModelListener) iter
                        .next();
                listener.onChange(e);
            }
        }
    }

    /**
     * Adds a listener to the listener list.
     * 
     * @param listener the listener to add.
     */
    public final void addListener(final ModelListener listener) {

        // Avoid adding one listener twice.
        if (!listeners.contains(listener)) {
            // A listener that is already present is not added again.
            listeners.add(listener);
        }
    }

    /**
     * Removes a listener from the listener list.
     * 
     * @param listener the listener to remove.
     */
    public final void removeListener(final ModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Allows setting the flash handler.
     * 
     * @param config -- The flash handler.
     */
    public final void setHandler(final FlashSize config) {
        this.config = config;
    }

    /**
     * Triggers notification of progress.
     * 
     * @param con the connection to monitor.
     * @param offset offset of the current transfer
     * @param total total number of bytes to be transferred.
     */
    public static void notifyFromTimer(final ProtocolConnection con,
    		final int offset, final int total) {
        // Runs on the timer thread, not on the caller's thread.
        con.notifyListeners(offset, total);
    }
}
