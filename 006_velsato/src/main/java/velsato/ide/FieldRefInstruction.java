/*
 * Instruction with byte value 40 that refers to a constant; write emits that byte, then the
 * constant's pool index as two big-endian bytes, so getSize is 3.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class FieldRefInstruction extends ItemWithContent {
    private FieldRefInstruction(Constant constant) {
        super((byte) 40, constant);
    }

    public static FieldRefInstruction create(Constant constant) {
        return new FieldRefInstruction(constant);
    }

    public void write(OutputStream stream, ConstantPool pool, EntryCollection collection) throws IOException {
        stream.write(opcode);
        // Index 300 is written as 1 then 44; only the low 16 bits survive.
        int index = pool.getIndex(content);
        stream.write(index >> 8 & 255);
        stream.write(index & 255);
    }

    public int getSize() {
        return 3;
    }
}
