package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The ByteWriteCommand writes its single opcode byte to the output-stream
 */
public final class ByteWriteCommand extends AbstractOperand {

    /**
     * The opcode is fixed at 12; instances come only from create().
     */
    private ByteWriteCommand() {
        super((byte) 12);
    }

    public static ByteWriteCommand create() {
        return new ByteWriteCommand();
    }

    /** @see AbstractOperand */
    @Override
    public final void write(OutputStream out, ConstantPool constantPool, EntryCollection methodTable) throws IOException {
        // The pool and method table are not used.
        out.write(opcode);
    }
}
