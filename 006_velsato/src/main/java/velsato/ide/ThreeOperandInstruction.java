/*
 * Encodes an operator with two operands as five bytes: the opcode, the type value 2 set in the
 * constructor, and one type code each for the parent's and both operands' sources. getSize returns
 * that same count, so the two must change together.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class ThreeOperandInstruction extends AbstractTypeNode {
    public BaseDataSource operand1;
    public BaseDataSource operand2;

    public ThreeOperandInstruction(BaseDataSource operator,
            BaseDataSource operand1, BaseDataSource operand2) {
        super(operator);
        this.operand1 = operand1;
        this.operand2 = operand2;
        super.type = 2;
    }

    @Override
    public final void write(OutputStream out,
            ConstantPool pool, EntryCollection collection)
            throws IOException {
        out.write(opcode);
        out.write(type);
        out.write(DataSerializer.typeCode(parent.source));
        out.write(DataSerializer.typeCode(operand1.source));
        out.write(DataSerializer.typeCode(operand2.source));
    }

    @Override
    public final int getSize() {
        return 1 + 1 + 3;
    }
}
