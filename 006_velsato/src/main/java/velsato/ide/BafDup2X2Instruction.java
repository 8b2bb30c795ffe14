package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Message instruction with two endpoint operands and a message source and target.
 */
public final class BafDup2X2Instruction extends Dup2Instruction {

    public BaseDataSource source;
    public BaseDataSource target;

    public BafDup2X2Instruction(BaseDataSource endpointSrc, BaseDataSource endpointTar, BaseDataSource msgSrc, BaseDataSource msgTar) {
        super(endpointSrc, endpointTar);
        source = msgSrc;
        target = msgTar;
        // Written as the second byte of the encoding, right after the opcode.
        code = 2;
    }

    @Override
    public final void write(OutputStream out, ConstantPool constPool, EntryCollection references) throws IOException {
        out.write(opcode);
        out.write(code);
        out.write(DataSerializer.typeCode(parent.source));
        out.write(DataSerializer.typeCode(second.source));
        out.write(DataSerializer.typeCode(source.source));
        out.write(DataSerializer.typeCode(target.source));
    }

    @Override
    public final int getSize() {
        // One byte each for opcode, code and the four operand type codes in write(): 1 + 1 + 4 =
        // 6. Keep this in step with write().
        return 6;
    }

}
