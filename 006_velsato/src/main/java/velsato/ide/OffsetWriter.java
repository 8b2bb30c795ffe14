package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class OffsetWriter extends AbstractVisitableItem {

    private OffsetWriter() {
        super((byte) 61);
    }

    public static OffsetWriter create() {
        return new OffsetWriter();
    }

    /** Writes the bytecodes of this item to the specified stream. */
    @Override
    public final void write(OutputStream out, ConstantPool cp, EntryCollection entries) throws IOException {
        out.write(opcode);
        // Distance in entry positions from this item to its child, written big-endian as four
        // bytes after the opcode. For example, a child two entries later gives 00 00 00 02.
        int offset = entries.indexOf(child) - entries.indexOf(this);
        out.write((offset >> 24) & 0xFF);
        out.write((offset >> 16) & 0xFF);
        out.write((offset >> 8) & 0xFF);
        out.write(offset & 0xFF);
    }

    /** Returns the size of this item's bytecodes. */
    @Override
    public final int getSize() {
        // One opcode byte plus four offset bytes.
        return 5;
    }
}
