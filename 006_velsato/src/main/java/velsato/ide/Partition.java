package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.editor.ValidationException;
import velsato.util.profile.Profile;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Wraps one flash partition of a device as a project session. All writes go through the
 * DeviceConnection adapter of the owner's device.
 */
final public class Partition implements ProjectSession {
    private boolean         writable     = true;
    public MemoryLayoutProvider       owner;
    private int               size;

    private DeviceConnection  controller;
    private List      entries;
    private String            typeName;
    public ResourceBundle bundle       = ResourceBundleFactory.
                                               getResourceBundle("velsato.framework.comm.device");
    private PartitionType     type       = PartitionType.APPLICATION;

    /**
     * @param memoryLayoutProvider the owning provider
     * @param type the partition type
     * @param flashSize the flash memory configuration
     * @throws DeviceException
     * @throws ValidationException
     */
    public Partition( MemoryLayoutProvider memoryLayoutProvider, PartitionType type,
            MemorySize flashSize ) throws DeviceException, ValidationException {
        this.owner = memoryLayoutProvider;
        this.type = type;
        this.typeName = type.name().toLowerCase();
        // The size is the product of the profile's major and minor values, so it depends only on
        // the chosen MemorySize.
        this.size = flashSize.profile.getMajor() * flashSize.profile.getMinor();
        // The device must provide a DeviceConnection adapter. A null result is not checked, and
        // the next line then fails with a NullPointerException.
        controller = (DeviceConnection) memoryLayoutProvider.device
                .getService(DeviceConnection.class);
        // The connection is bound to the flash profile before any listener is added or any write
        // is made.
        controller.setHandler( flashSize.profile );
    }

    /**
     * @return the binary suffix of the device profile.
     */
    public final String getName() {
        return getModel().getProfile().getBinarySuffix();
    }

    /**
     * @return the enabled status of the part
     */
    public final boolean isEnabled() {
        return writable;
    }

    /**
     * @param flashListener the listener to set
     */
    public final void addListener( ModelListener flashListener ) {
        controller.addListener( flashListener );
    }

    /**
     * @param flashListener the listener to remove
     */
    public final void removeListener( ModelListener flashListener ) {
        controller.removeListener( flashListener );
    }

    /**
     * @return the parent {@link FileSystem} archive store.
     */
    public final FileSystem getStorage() {
        return owner;
    }

    /**
     * @return the formatted status of the archive
     */
    public final boolean isFormatted() {

        return true;
    }

    /**
     * @return the mount status of the archive.
     */
    public final boolean isMounted() {
        return true;
    }

    /**
     * @return the read only status of the archive.
     */
    public final boolean isReadOnly() {
        return false;
    }

    /**
     * Not supported by partitions.
     * @param hidden the hidden status to set
     * @param readOnly
     * @param sealed
     * @throws DeviceException always
     */
    public final void setAttributes( boolean hidden, boolean readOnly, boolean sealed )
            throws DeviceException {
        throw new DeviceException(bundle.getString("error.operation.not.supported"));
    }

    // concatenates the data of all entries and writes it to the device.
    private void writeEntries( List dirEntries )
            throws DeviceException, ValidationException {
        // Entries without data are skipped. The others are written back to back in list order,
        // starting at 0. For example, entries of 3 and 5 bytes give an 8-byte image in which the
        // second entry starts at byte 3.
        ProjectSource rez;
        List data = new ArrayList();
        List resources = new ArrayList();
        byte[] file;
        int l, count = 0;

        for (Iterator iterator = dirEntries.iterator(); iterator.hasNext(); ) {
            rez = (ProjectSource) iterator.next();
            if (rez.getData() != null) { // only entries with data
                file = rez.getData();
                count += file.length;
                data.add( file );
                resources.add( rez );
            }
        }

        // If no entry has data, the cache is dropped and the call fails before the device is
        // touched. The next getChildren then asks the DriverFinder again.
        if (data.isEmpty()) {
            this.entries = null;
           throw new DeviceException(bundle.getString("error.operation.not.supported"));
        }

        Object buffer[] = new Object[data.size()];
        byte[] all = new byte[count];
        buffer = data.toArray();
        // count is reused here as the write position within all.
        count = 0;

        for (int i = 0; i < buffer.length; i++) {
            byte[] b = (byte[]) buffer[i];
            l = b.length;
            System.arraycopy( b, 0, all, count, l ); // concatenate the data
            count += l;
        }

        ///////////////////////////////////////////////
        // start programming sequence
        ///////////////////////////////////////////////

        try {
      
            controller.setRange( all.length, 0 );
            controller.writeBytes( all, 0, this );
            controller.flush();
            
            // The cache is replaced only after a complete write and flush. A failed write leaves
            // the previous entries cached.
            this.entries = resources;
            
        } catch (DeviceException e) {
            // Only DeviceException gets this extra flush before being rethrown. A
            // ValidationException passes through without it.
            controller.flush();
            throw e;
        }
    }

    /**
     * @return the sealed status of this file.
     * @throws DeviceException
     */
    public final boolean isSealed() throws DeviceException{
        return false;
    }

    /**
     * @return the executable status of this partition
     */
    public final boolean isExecutable() {
        return false;
    }

    /**
     * @return the removable status of this partition
     */
    public final boolean isRemovable() {
        return true;
    }

    /**
     * @return the lower case name of the partition type.
     */
    public final String getPath() {
        return typeName;
    }

    /**
     * @return an {@link List} of {@link ProjectSource} objects belonging to this archive store. 
     * @throws AbstractProjectException
     * @throws DeviceException
     */
    public final List getChildren() throws AbstractProjectException, DeviceException {
        // The first lookup is cached. Without a DriverFinder, an empty list is cached, so later
        // calls skip the lookup too.
        if (entries != null) return  entries;
        
        Device         device     = getModel();
        DriverFinder    parser     = (DriverFinder)device.getService(DriverFinder.class);
        if (parser != null) {   
            entries = parser.findAll(this);
        } else {
            entries = new ArrayList();
        }
        
        return entries;
    }

    /**
     * @return the size of the partition
     */
    public final int getSize() {
        return size;
    }
    /**
     * Saves a firmware image onto the flash of this device.
     * @param data the data to save to the flash
     * @throws DeviceException
     * @throws ValidationException 
     */
    public final void load( byte[] data ) throws DeviceException, ValidationException {
        try {
            // Writes the raw image from offset 0 and leaves the entry cache unchanged. On failure
            // it flushes the same way writeEntries does.
            controller.setRange( data.length, 0 );
            controller.writeBytes( data, 0, this );
            controller.flush();
        } catch (DeviceException e) {
            controller.flush();
            throw e;
        }
    }

    /**
     * Not supported by partitions.
     * @param cached
     * @return never returns normally.
     * @throws DeviceException always
     * @throws ValidationException 
     */
    public final byte[] readData(boolean cached) throws DeviceException, ValidationException {
        throw new DeviceException(bundle.getString("error.operation.not.supported"));
    }

    /**
     * @return the media type
     */
    public final int getKind() {
        return 0;
    }

    /**
     * Writes the data of the cached entries again, if any.
     * @throws DeviceException
     * @throws ValidationException 
     */
    public final void refresh() throws DeviceException, ValidationException {
        // If none of the cached entries has data, writeEntries clears the cache and throws.
        if( entries != null )
        writeEntries(entries);
    }

    public final int getFlags() {
        return 0;
    }

    public final void reset() {
        controller.reset();
    }

    public final boolean isBusy() {
        return false;
    }

    public final String getDescription() {
        // The key is built from the lower-case type name, so BOOT looks up "partition.boot".
        return bundle.getString("partition." + type.name().toLowerCase());
    }

    public final Device getModel() {
        // This is resolved through the owner on every call. getName and getProfile depend on it.
        return owner.getProvider();
    }

    /**
     * @return the request of the device this partition is on, which names the port (for a
     *         virtual device the folder) its stream goes to.
     */
    public final DeviceRequest getStreamSource() {
        return getModel().getRequest();
    }

    public final PartitionType getNode() {
        return this.type;
    }

    public final Profile getProfile() {
        return getModel().getProfile();
    }

    /**
     * No space is tracked for these partitions.
     */
    public final int getFreeSpace() {
        return 0;
    }

    /**
     * These partitions have no read protection.
     */
    public final boolean isReadable() {
        return true;
    }

    public final boolean isWritable() {
        return writable;
    }

    public final boolean isSecure() {
        return false;
    }

    /**
     * Not supported by partitions.
     * @throws DeviceException always
     */
    public final boolean format() throws DeviceException {
        throw new DeviceException(bundle.getString("error.operation.not.supported"));
    }

    /**
     * Partitions are not formatted; they are written whole by load.
     */
    public final boolean supportsErase() {
        return false;
    }

    /**
     * Reading a partition back is not supported, see readData.
     */
    public final boolean supportsSave() {
        return false;
    }

    public final boolean supportsLoad() {
        return true;
    }
}
