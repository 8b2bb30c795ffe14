package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class ShortOperandWriter extends ItemWithParent {

    private ShortOperandWriter(BaseDataSource parent) {
        super((byte) 55, parent);
    }

    public static ShortOperandWriter create(BaseDataSource parent) {
        return new ShortOperandWriter(parent);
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
