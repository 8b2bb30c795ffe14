/*
 * Holds four data sources for the dup2_x2 form tagged with code 2. Writes it as the opcode, then
 * that code, then one type code for each source of parent, second, third and fourth, in that
 * order.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The baf dup2_x2 form with four operands (code 2).
 */
public final class BafDup2X2Instruction extends Dup2Instruction {

    public BaseDataSource third;
    public BaseDataSource fourth;

    public BafDup2X2Instruction(BaseDataSource valueA, BaseDataSource valueB, BaseDataSource valueC, BaseDataSource valueD) {
        super(valueA, valueB);
        third = valueC;
        fourth = valueD;
        code = 2;
    }

    @Override
    public final void write(OutputStream out, ConstantPool constPool, EntryCollection references) throws IOException {
        out.write(opcode);
        out.write(code);
        out.write(DataSerializer.typeCode(parent.source));
        out.write(DataSerializer.typeCode(second.source));
        out.write(DataSerializer.typeCode(third.source));
        out.write(DataSerializer.typeCode(fourth.source));
    }

    @Override
    public final int getSize() {
        // Six bytes: the opcode, the code and the four type codes that write emits.
        return 6;
    }

}
