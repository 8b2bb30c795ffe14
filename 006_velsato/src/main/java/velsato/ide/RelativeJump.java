package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Jump instruction whose 16 bit operand is the distance between the target entry and this entry
 * within the enclosing list of entries.
 */
public final class RelativeJump extends AbstractVisitableItem {
    // the constructor
    private RelativeJump() {
        // Opcode 25; the encoded form is always 3 bytes.
        super((byte) 25);
    }

    /**
     * Creates a new RelativeJump instruction.
     * 
     * @return a new RelativeJump instance.
     */
    public static RelativeJump create() {
        return new RelativeJump();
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
        // The offset counts entries, not bytes, and is sent high byte first as a 16 bit two's
        // complement value. A target two entries back gives -2, which is written as 0xFF 0xFE.
        // Bits above 16 are dropped.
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
