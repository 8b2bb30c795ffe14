/*
 * Holds an archive image in a byte array and splits it into ArchiveItem children when constructed.
 * Each entry starts with big-endian 16-bit fields giving the next entry's position, the name's
 * position, the data's position, an internal class position and the data length. Stored positions
 * are absolute and become array offsets after subtracting the inherited index. Entries are read in
 * a chain from offset 0 until a next-entry value of 0. getChildren hands out copies of the parsed
 * list, or a single placeholder when the attributes are not visible.
 */
package velsato.ide;

import java.io.IOException;
import java.util.Vector;

public final class ZipArchive extends AbstractFileEntry {
    private byte[] data;

    public ZipArchive(String name, byte[] data, int length, IProjectEntry attributes) {
        super(name, length, attributes);
        offset = data.length;
        parent = attributes;
        dirty = true;
        this.data = data;
        parseEntries();
    }

    /**
     * Big-endian: bytes 0x01 0x2C give 300; results range from 0 to 65535.
     */
    private int readU16(int offset) {
        int a0;
        int a1;
        a0 = ((int) data[offset++] & 255) << 8;
        a1 = (int) data[offset] & 255;
        return a0 | a1;
    }

    /**
     * Reads a 2-byte length, then that many bytes decoded in the platform default charset.
     */
    private String readString(int offset) {
        String name = null;
        int length = readU16(offset);
        offset += 2;
        if (length >= 0) {
            byte[] nameArray = new byte[length];
            System.arraycopy(data, offset, nameArray, 0, nameArray.length);
            name = new String(nameArray);
        }
        return name;
    }

    private void parseEntries() {
        int offset = 0;
        children = new Vector();
        int entryLength;
        do {
            entryLength = readU16(offset);
            offset += 2;
            int nameLength = 0;
            int nameOffset = readU16(offset);
            offset += 2;
            int dataOffset = readU16(offset);
            offset += 2;
            int internalClassOffset = readU16(offset);
            offset += 2;
            int dataLength = readU16(offset);
            int entryOffset = offset + index;
            boolean isClass = false;
            if (dataOffset != entryOffset && internalClassOffset != entryOffset && nameOffset != entryOffset && dataLength > 32768) {
                isClass = true;
                // Class lengths are stored negated: a stored 65000 gives 536 bytes, and the name
                // span, dataOffset minus internalClassOffset, is added to the buffer size.
                dataLength = 65536 - dataLength;
                nameLength = dataOffset - internalClassOffset;
            }
            nameOffset -= index;
            String name = readString(nameOffset);
            offset = nameOffset + (2 + readU16(nameOffset));
            int length = dataOffset - index;
            int entryLength2 = dataLength + nameLength;
            byte[] entryData;
            if (isClass) {
                name += ".class";
                length = internalClassOffset;
                offset = internalClassOffset - index;
                entryData = new byte[entryLength2];
            } else {
                entryData = new byte[dataLength];
            }
            // The manifest's bytes are copied from its data position rather than from just after
            // its name.
            if (name.equals("META-INF/MANIFEST.MF")) {
                offset = dataOffset - index;
            }
            System.arraycopy(data, offset, entryData, 0, entryData.length);
            children.add(new ArchiveItem(name, entryData, null, length, entryLength2));
            if (entryLength != 0) {
                offset = entryLength - index;
            }
        } while (entryLength != 0);
    }

    public byte[] getData() {
        return data;
    }

    public Vector getChildren() throws IOException {
        if (children == null) {
            children = new Vector();
        }
        Vector copy;
        if (attributes.visible) {
            copy = new Vector(children);
        } else {
            copy = new Vector();
            copy.add(new ArchiveItem(bundle.getString("readprotected"), null, null, 0, 0));
        }
        return copy;
    }
}
