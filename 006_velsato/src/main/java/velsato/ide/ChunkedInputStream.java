/*
 * Serves an ApplicationPartition's bytes as a stream, fetching whole slots from the partition only
 * when a seek or read first touches them. A byte array the size of the partition and one flag per
 * slot form the shared state. Every loading path copies sectors into the buffer at slot index
 * times slotSize and sets the flags, and read, readShort and readUTF then copy straight out of the
 * buffer at position and advance it. Reads never return -1; a request past the end throws a
 * DeviceException instead.
 */
package velsato.ide;

import java.io.IOException;
import java.io.InputStream;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * A byte stream that loads its content slot-wise
 * from an ApplicationPartition on demand.
 */
public final class ChunkedInputStream extends InputStream {
    /* buffer holding the loaded bytes */
    private byte[] buffer;
    /**
     * One flag per slot, set once that slot's bytes have been copied into buffer; reset clears
     * them all.
     */
    private boolean loadedSlots[];
    public int position = 0;
    /**
     * Running total of sector bytes copied in; when it equals buffer.length, the read methods skip
     * the slot checks entirely.
     */
    private int bytesLoaded = 0;
    private int length;
    private int slotCount;
    /**
     * Bytes per slot, used both to find the slot of a byte offset and to place a loaded slot
     * inside buffer.
     */
    private int slotSize;
    public ApplicationPartition source;
    /* internationalization string with error messages */
    public ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.framework.comm.device");

    public ChunkedInputStream(ApplicationPartition source) {
        this.source = source;
        this.slotCount = source.getBlockCount();
        this.slotSize = source.getBlockSize();
        this.length = source.getSize();

        // reset allocates the buffer and flags, so it must run after length and slotCount are
        // known.
        reset();
    }

    @Override
    public final void reset() {
        // Drops all loaded content, so the next access reloads from the partition; position keeps
        // its value.
        buffer = new byte[length];
        loadedSlots = new boolean[slotCount];
        bytesLoaded = 0;
    }

    @Override
    public final int available() {
        // Reports the full content length, not the bytes left after position.
        return length;
    }

    /**
     * Moves position to newPosition, first loading the target slot together with any unloaded
     * slots just below it; seeking to the current position does nothing.
     */
    public final void seek(int newPosition) throws DeviceException {
        if(newPosition == position) return;

        if(newPosition >= length)
            throw new DeviceException(resources.getString("error.wrong.position.index") + " ("+newPosition + ">=" + length + ")");

        int slotIndex0 = slotIndex(newPosition);

        // specifed slot not loaded
        if (!loadedSlots[slotIndex0]) {
            // Example: with slots 0 and 1 loaded and newPosition in slot 4, the walk stops at 1,
            // the start moves to 2, and slots 2 to 4 are fetched in one readSectors call. With
            // nothing loaded, the walk ends at -1 and the increment gives 0.
            int slotIndex1 = slotIndex0;

            // walk back to the last loaded slot
            while ((slotIndex1 >= 0) && !loadedSlots[slotIndex1]) {
                slotIndex1--;
            }

            slotIndex1++;

            if (slotIndex1 < 0) { // no slot loaded?
                slotIndex1 = 0;       // ok, then start with the first one
            }

            byte[] readSectors = source.readSectors(slotIndex1, slotIndex0-slotIndex1+1);

            for (int i=slotIndex1; i<=slotIndex0; i++) {
                loadedSlots[i] = true;
            }

            // The partition returns the sectors back to back, so they land at the first fetched
            // slot's offset; arraycopy throws if they would run past buffer's end.
            System.arraycopy(readSectors, 0, buffer, slotIndex1 * slotSize, readSectors.length);

            bytesLoaded += readSectors.length;
        }

        position = (newPosition >= length)?length-1:newPosition;
    }

    @Override
    public final int read(byte[] b) throws DeviceException {
        // end is the last byte index requested: position 10 and a 4-byte array give end 13, which
        // must be below length.
        int limit = b.length;
        int end   = position + limit - 1;

        // position not valid
        if (end >= length)
            throw new DeviceException(resources.getString("error.wrong.position.index") + " ("+end + ">=" + length + ")");

        if (bytesLoaded != buffer.length) {

            // which slots should be in buffer?
            int slotIndex0 = slotIndex(position);
            int slotIndex1 = slotIndex(end);

            // from stays -1 when every slot in range is already loaded; otherwise it is the first
            // missing slot, and everything from there through slotIndex1 is fetched in a single
            // call.
            int from = -1;

            // find the first missing slot up to the end of the requested block
            for (int i=slotIndex0; i<=slotIndex1; i++) {
                if (!loadedSlots[i]) {
                    if (from == -1) {
                        from = i;
                    }
                }
            }
            // some missing slots?
            if (from >= 0) {

                // load missing slots
                byte[] readSectors = source.readSectors(from, slotIndex1-from+1);

                for (int i=from; i<=slotIndex1; i++) {
                    loadedSlots[i] = true;
                }

                bytesLoaded += readSectors.length;

                // fill it into buffer
                System.arraycopy(readSectors, 0, buffer, from * slotSize, readSectors.length);
            }
        }

        // Copies exactly b.length bytes, so the returned count always equals the array length.
        System.arraycopy(buffer, position, b, 0, limit);

        position += b.length;
        return b.length;
    }

    @Override
    public final int read() throws IOException {
        byte[] b = new byte[1];
        read(b);
        // Masks to 0..255, so a stored byte of -1 is returned as 255.
        return b[0] & 0xff;
    }

    public final int readShort() throws DeviceException {

        if (position + 2 > buffer.length)
            throw new DeviceException(resources.getString("error.wrong.position.index") + " ("+(position+2) + ">" + length + ")");

        // At most two slots are checked, since the two bytes can straddle a slot boundary.
        if (bytesLoaded != buffer.length) {
            int slotIndex0 = slotIndex(position);
            int slotIndex1 = slotIndex(position + 1);

            // load each missing slot
            for (int i=slotIndex0; i<=slotIndex1; i++) {
                if (!loadedSlots[i]) {
                    byte[] readSectors = source.readSectors(i, 1);
                    loadedSlots[i] = true;
                    bytesLoaded += readSectors.length;
                    System.arraycopy(readSectors, 0, buffer, i * slotSize, readSectors.length);
                }
            }
        }
        // Big-endian and unsigned: bytes 0x01 then 0x02 give 258, and position advances by two.
        return  (0xff & buffer[position++])<<8 | (0xff & buffer[position++]);
    }

    public final String readUTF() throws DeviceException {
        // retrieve byte-count
        int size = readShort();

        if(size < 0) return null;
        // readShort returned an unsigned count of up to 65535; that many bytes follow the two-byte
        // prefix.
        byte[] b = new byte[size];

        read(b);
        // new String(byte[]) decodes with the platform default charset.
        return new String(b);
    }

    private int slotIndex(int index) {
        // Offsets of 0 and below map to slot 0; with slotSize 512, offset 1300 maps to slot 2.
        return (index <= 0) ? 0 : index / slotSize;
    }
    
}
