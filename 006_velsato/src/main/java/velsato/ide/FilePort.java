package velsato.ide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import velsato.util.display.ImageStream;
import velsato.util.profile.Profile;
import velsato.util.properties.IProperties;

/**
 * This Class implements a Port that accesses filesystems.
 */
public final class FilePort implements TargetDevice {

    /** base folder of this FilePort */
    public File folder;
    /** name of current opened file */
    private File currentFile;
    /** set of buffers */
    private HashMap buffers = new HashMap();
    /** current opened buffer */
    private ByteBuffer buffer;
    /** physical port (container) for this device port */
    private DeviceDriver portList;
    /** target profile */
    public Profile profile;
    /** set to true if a value was modified */
    private boolean dirty;

    /** device properties */
    public IProperties properties;

    /** list of listeners listening to this global service */
    private List listeners = new Vector();

    /**
     * Creates a new FilePort object.
     *
     * @param folder base folder of this FilePort
     * @param portList physical port (container) for this device port
     * @param profile target profile
     * @param properties device properties
     */
    public FilePort(
            final File folder,
            final DeviceDriver portList,
            final Profile profile,
            final IProperties properties) {
        // The constructor needs non-null profile and properties; both are dereferenced below.
        this.folder = folder;

        // A path to a file is replaced by its parent, so folder names a directory whenever the
        // path exists.
        if (this.folder.isFile()) {
            this.folder = this.folder.getParentFile();
        }
        this.portList = portList;
        this.profile = profile;
        this.properties = properties;

        // save now known info in the properties
        this.properties.put(
                "profile", 
                this.profile.getProfileIdentifier().toString());
    }


    /**
     * Determines if this object is equal to another object.
     *
     * @param obj another object to compare to
     * @return true if the specified object is equal to this one, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof FilePort) {
            try {
                // Canonical paths make two spellings of the same folder equal; this also decides
                // membership in the port list.
                return folder.getCanonicalPath().equals(
                        ((FilePort)obj).folder.getCanonicalPath());
            } catch (IOException e) {
                // fall back to absolute path only
                return folder.getAbsolutePath().equals(
                        ((FilePort)obj).folder.getAbsolutePath());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        try {
            return folder.getCanonicalPath().hashCode();
        } catch (IOException e) {
            return folder.getAbsolutePath().hashCode();
        }
    }


    /**
     * Gets the name of the device.
     *
     * @return name of the device
     */
    public String getName() {
        return folder.getAbsolutePath();
    }

    /**
     * Gets the description of the device.
     *
     * @return description of the device
     */
    public String getDescription() {
        return getName();
    }

    /**
     * Gets the version string of the device.
     *
     * @return version string of the device
     */
    public String getVersion() {
        return getDescription();
    }

    /**
     * Gets the status (container) of the device.
     *
     * @return current status of the device
     */
    public DeviceDriver getStatus() {
        return portList;
    }

    /**
     * Determines if a device is connected to the computer.
     *
     * @return true if the device is connected to the computer, false if not
     */
    public boolean isConnected() {
        // contains relies on equals, so a port for the same canonical folder counts as connected.
        if (folder.exists() && portList.getChildren().contains(this)) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * Creates the device for this port and notifies the listeners.
     *
     * @param request device request (not used)
     */
    public void setConfig(final DeviceRequest request) {
        URI uribase = folder.toURI();
        Device device = null;

        try {
            // The request URI combines the folder location with the profile's URI fragment; if
            // that URI is malformed the request carries no URI.
            device = DeviceFinder.createDevice(new DeviceRequest(
                    profile.getProfileIdentifier(),
                    new URI(uribase.getScheme(), uribase.getHost(), 
                            uribase.getPath(), 
                            profile.getProfileIdentifier().getURIFragment()),
                    this));
        } catch (URISyntaxException ex) {
            // fall back to a request without URI
            device = DeviceFinder.createDevice(new DeviceRequest(
                    profile.getProfileIdentifier(), null, this));
        }
        // Listeners hear only about successfully created devices.
        if (device != null) {
            notifyFound(device);
        }
    }

    /**
     * Add event listener.
     *
     * @param listener listener to add
     */
    public void addListener(final DeviceListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes event listener.
     *
     * @param listener listener to remove
     */
    public void removeListener(final DeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notifies listeners that the device was found.
     */
    private void notifyFound(Device device) {
        if (!listeners.isEmpty()) {
            // travel backwards through the list so that a listener
            // may remove itself inside the deviceFound() call
            int size = listeners.size() - 1;

            for (int i = size; i >= 0; i--) {
                ((DeviceListener)listeners.get(i)).deviceFound(device);
            }
        }
    }

    /** 
     * Retrieve a memory segment of a virtual port.
     * 
     * @param address address to start reading
     * @param data byte array to fill
     * @throws IOException
     */
    public void writeAt(final int address, final byte[] data) throws IOException {
        // Some sanity checks ..
        if (buffer == null) {
            // A buffer is sized to exactly the highest byte touched, e.g. address 100 and 8 bytes
            // gives 108.
            buffer = ByteBuffer.allocate(address + data.length);
        } else if (buffer.capacity() < address + data.length) {
            // Growing copies the old bytes to the start of a larger buffer; the added range is
            // zero.
            byte[] olddata = buffer.array();
            buffer = ByteBuffer.allocate(address + data.length);
            buffer.put(olddata);
            // The cache must point at the new buffer, or reopening the file would return the old,
            // smaller one.
            buffers.put(currentFile.getName(), buffer);
        }
        // Copies data.length bytes from the buffer at address into data.
        buffer.position(address);
        buffer.get(data, 0, data.length);
    }

    /**
     * Replace a segment of a virtual port.
     * 
     * @param address address to start writing
     * @param data byte array to read
     * @throws IOException
     */
    public void putAt(final int address, final byte[] data) throws IOException {
        // Some sanity checks ..
        if (buffer == null) {
            // Same growth rule as writeAt, e.g. capacity 100 and putAt(120, 8 bytes) gives a
            // 128-byte buffer holding the old 100 bytes.
            buffer = ByteBuffer.allocate(address + data.length);
        } else if (buffer.capacity() < address + data.length) {
            byte[] olddata = buffer.array();
            buffer = ByteBuffer.allocate(address + data.length);
            buffer.put(olddata);
            buffers.put(currentFile.getName(), buffer);
        }
        // Overwrites data.length bytes starting at address, leaving bytes outside that range
        // unchanged.
        buffer.position(address);
        buffer.put(data, 0, data.length);
    }

    /**
     * Opens a file in the current folder.
     * 
     * @param filename filename of the file to open
     * 
     * @throws DeviceException if the file could not be read or created
     */
    public synchronized void openFile(final String filename) 
                throws DeviceException {
        // dirty is set on every open, so the next saveIfModified writes back even without changes.
        dirty = true;
        if (currentFile != null) {
            // Reopening the current file keeps its buffer and position state.
            if (currentFile.getName().equals(filename)) {
                return;
            } else {
                // Switching files saves the previous buffer, and writeBack clears currentFile and
                // buffer.
                writeBack();
            }
        }

        // Buffers are cached per file name, so a file reopened later keeps its in-memory content.
        buffer = (ByteBuffer)buffers.get(filename);
        currentFile = new File(folder, filename);

        if (buffer == null) {
            // A newly created file keeps a null buffer until the first write allocates one.
            if (!currentFile.exists()) {
                // create empty file
                try {
                    if (!currentFile.createNewFile()) {
                        throw new DeviceException(
                                "File could not be created: " + currentFile);
                    }
                } catch (DeviceException de) {
                    throw new DeviceException(de);
                } catch (IOException e) {
                    throw new DeviceException(e);
                }
            } else {
                try {
                    // The whole file is loaded into a heap buffer, which writeBack needs for
                    // array().
                    FileInputStream fis = new FileInputStream(currentFile);
                    byte[] puffer = new byte[(int)currentFile.length()];
                    fis.read(puffer);
                    fis.close();
                    buffer = ByteBuffer.wrap(puffer);
                    buffers.put(filename, buffer);
                } catch (FileNotFoundException e) {
                    // this should never happen because of the currentFile.exists() check
                    writeBack();
                    throw new DeviceException(e.getLocalizedMessage());
                } catch (IOException e) {
                    throw new DeviceException(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Save the buffer on the disk if any changes occured.
     */
    public synchronized void saveIfModified() {
        if (dirty) {
            // dirty is cleared before writing; a failed write sets it again, so the save is
            // retried.
            dirty = false;
            writeBack();
        }
    }

    /**
     * Save the buffer on the disk.
     */
    private synchronized void writeBack() {
        // save any previously changed buffer
        if (buffer != null && currentFile != null) {
            // now save the buffer to disk
            try {
                // The whole backing array is written, so a grown buffer also stores its
                // zero-filled range.
                FileOutputStream fos = new FileOutputStream(currentFile);
                fos.write(buffer.array());
                fos.close();
            } catch (IOException e) {
                // keep the buffer and mark it modified so that a later save can retry
                dirty = true;
                return;
            }
        }
        // After a successful save the port has no open file; openFile must be called again
        // before further access.
        currentFile = null;
        buffer = null;
    }

    /**
     * Returns the icon representing a file port.
     */
    public ImageStream getImageStream() {
        // Null when no image loader was available at class load.
        return icon;
    }

    ///////////////////////////////////////////////////////////
    //                                                       //
    //                     DUMMY section                     //
    //                                                       //
    ///////////////////////////////////////////////////////////

    /** icon for representing a file port */
    private static ImageStream icon;

    static {
        // Without an image loader the icon stays null.
        if (LOADER != null) {
            icon = LOADER.getImageStream("fileport.gif");
        }
    }

    /**
     * DUMMY.
     */
    public boolean isLoaded() {
        // A folder needs no loading, so it always reports loaded.
        return true;
    }

    /**
     * DUMMY.
     */
    public void load(SerialPortSettings serialSettings) throws DeviceException {
        // Loading with serial settings is not supported by a file port and always fails.
        throw new DeviceException();
    }

    /**
     * DUMMY.
     */
    public void release(boolean closeNow) {
        // nothing to do
        return;
    }

    /**
     * DUMMY.
     */
    public InputStream getInputStream() {
        // A file port has no streams; callers get null from both.
        return null;
    }

    /**
     * DUMMY.
     */
    public OutputStream getOutputStream() {
        return null;
    }

    /**
     * DUMMY.
     */
    public void connect() throws DeviceException {
        return;
    }

    /**
     * DUMMY.
     */
    public boolean isOpen() {
        // Always false, although isConnected may report true.
        return false;
    }
}
