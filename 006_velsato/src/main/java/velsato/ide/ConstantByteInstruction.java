/*
 * Single-byte operand with fixed code 37 that writes nothing but that byte.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class ConstantByteInstruction extends AbstractOperand {

    public ConstantByteInstruction() {
        super((byte) 37);
    }

    public static ConstantByteInstruction create() {
        return new ConstantByteInstruction();
    }

    @Override
    public final void write( final OutputStream dos, final ConstantPool constant_pool, EntryCollection insList )
                                                                                                                throws IOException {
        // Only the opcode is emitted; the constant pool and instruction list are not consulted.
        dos.write(opcode);
    }

}
