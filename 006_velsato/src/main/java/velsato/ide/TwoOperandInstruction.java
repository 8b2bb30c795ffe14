/*
 * Encodes an operator with one operand as four bytes: the opcode, the type value 1 set in the
 * constructor, and one type code each for the parent's and the operand's sources. getSize returns
 * that same count.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class TwoOperandInstruction extends AbstractTypeNode {
    public BaseDataSource operand1;

    public TwoOperandInstruction(BaseDataSource operator,
            BaseDataSource operand1) {
        super(operator);
        this.operand1 = operand1;
        super.type = 1;
    }

    @Override
    public final void write(OutputStream out,
            ConstantPool pool, EntryCollection collection)
            throws IOException {
        out.write(opcode);
        out.write(type);
        out.write(DataSerializer.typeCode(parent.source));
        out.write(DataSerializer.typeCode(operand1.source));
    }

    @Override
    public final int getSize() {
        return 1 + 1 + 2;
    }
}
