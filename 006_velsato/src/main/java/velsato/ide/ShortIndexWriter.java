package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class ShortIndexWriter extends ItemWithContent {

    private ShortIndexWriter(Constant content) {
        super((byte) 36, content);
    }

    public static ShortIndexWriter create(Constant content) {
        return new ShortIndexWriter(content);
    }

    /** Writes the bytecodes of this item to the specified stream. */
    @Override
    public final void write(OutputStream out, ConstantPool cp, EntryCollection entries) throws IOException {
        out.write(opcode);
        // The constant pool index is written big-endian in two bytes after the opcode; for
        // example, 300 gives 01 2C. Only the low 16 bits are kept.
        int index = cp.getIndex(content);
        out.write((index >> 8) & 0xFF);
        out.write(index & 0xFF);
    }

    /** Returns the size of this item's bytecodes. */
    @Override
    public final int getSize() {
        // One opcode byte plus two index bytes.
        return 3;
    }
}
