package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The baf dup2 form with two operands (code 0).
 */
public final class BafDup2Instruction extends Dup2Instruction {

    public BafDup2Instruction(BaseDataSource value1, BaseDataSource value2) {
        super(value1, value2);
        code = 0;
    }

    @Override
    public final void write(OutputStream out, ConstantPool constPool, EntryCollection references) throws IOException {
        out.write(opcode);
        out.write(code);
        out.write(DataSerializer.typeCode(parent.source));
        out.write(DataSerializer.typeCode(second.source));
    }

    @Override
    public final int getSize() {
        return 4;
    }
}
