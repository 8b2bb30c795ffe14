package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Jump instruction whose 16 bit operand is the distance between the target entry and this entry
 * within the enclosing list of entries.
 */
public final class RelativeJumpWide extends AbstractVisitableItem {
    // the constructor
    private RelativeJumpWide() {
        // Opcode 26, with the same entry-count operand and 3 byte length as RelativeJump.
        super((byte) 26);
    }

    /**
     * Creates a new RelativeJumpWide instance.
     * 
     * @return a new RelativeJumpWide instance.
     */
    public static RelativeJumpWide create() {
        return new RelativeJumpWide();
    }

    /**
     * Writes the binary command representation of this item to the specified output stream at the
     * actual location set.
     * 
     * @param output
     *            the output stream.
     * @param pool
     *            the constant pool.
     * @param entries
     *            the enclosing list of entries.
     * @exception IOException
     *                if the data cannot be written.
     */
    @Override
    public final void write(OutputStream output, ConstantPool pool, EntryCollection entries)
            throws IOException {
        // write the instruction
        output.write(opcode);

        // compute the difference
        int offset = entries.indexOf(child) - entries.indexOf(this);

        // write the 16bit branch target
        output.write((offset >> 8) & 0xFF);
        // The offset counts entries, sent high byte first as 16 bit two's complement; a target two
        // entries ahead gives 2, written as 0x00 0x02.
        output.write(offset & 0xFF);
    }

    /**
     * Returns the length of this item.
     * 
     * @return the length of this item.
     */
    @Override
    public final int getSize() {
        // One opcode byte plus two offset bytes, matching write().
        return 3;
    }
}
