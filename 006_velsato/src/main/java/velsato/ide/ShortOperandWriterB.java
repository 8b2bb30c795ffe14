package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class ShortOperandWriterB extends ItemWithParent {

    private ShortOperandWriterB(BaseDataSource parent) {
        super((byte) 34, parent);
    }

    public static ShortOperandWriterB create(BaseDataSource parent) {
        return new ShortOperandWriterB(parent);
    }

    /** Writes the bytecodes of this item to the specified stream. */
    @Override
    public final void write(OutputStream out, ConstantPool cp, EntryCollection entries) throws IOException {
        // Emits exactly two bytes: the opcode, then the type code of the parent's source.
        // getLength must stay 2 to match.
        out.write(opcode);
        out.write(DataSerializer.typeCode(parent.source));
    }

    /** Returns the size of this item's bytecodes. */
    @Override
    public final int getSize() {
        return 2;
    }
}
