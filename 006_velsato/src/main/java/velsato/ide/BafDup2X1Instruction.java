package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The baf dup2_x1 form with three operands (code 1).
 */
public final class BafDup2X1Instruction extends Dup2Instruction {

    public BaseDataSource third;

    public BafDup2X1Instruction(BaseDataSource valueA, BaseDataSource valueB, BaseDataSource valueC) {
        super(valueA, valueB);
        third = valueC;
        code = 1;
    }

    @Override
    public final void write(OutputStream out, ConstantPool constPool, EntryCollection references) throws IOException {
        out.write(opcode);
        out.write(code);
        out.write(DataSerializer.typeCode(parent.source));
        out.write(DataSerializer.typeCode(second.source));
        out.write(DataSerializer.typeCode(third.source));
    }

    @Override
    public final int getSize() {
        return 5;
    }
}
