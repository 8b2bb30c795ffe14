package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Opcode refering to a type from the constant pool.
 */
public final class ConstRefInstruction extends ItemWithParent {

    /**
     * Construct creator, using a reference to the constant pool.
     */
    private ConstRefInstruction(BaseDataSource constant) {
        super((byte) 2, constant);
    }

    /**
     * Create a new instruction for the given opcode, and constant reference.
     */
    public static ConstRefInstruction create(BaseDataSource constant) {
        return new ConstRefInstruction(constant);
    }

    @Override
    public final void write(OutputStream stream, ConstantPool pool, EntryCollection table) throws IOException {

        // <opcode>, <item_type>
        stream.write(opcode);

        // Only the type code of the parent's source follows the opcode; no pool index is written,
        // so the size stays 2.
        stream.write(DataSerializer.typeCode(parent.source));
    }

    /**
     * Return the size the serialized data.
     * @return the size in bytes
     */
    @Override
    public final int getSize() {
        // Opcode plus one type byte; keep this equal to the bytes write emits.
        return 2;
    }
}
