/*
 * Encodes an instruction with two plain integer operands as five bytes: the opcode, then each
 * operand's low 16 bits, high byte first. getSize must stay in step with write.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Instruction with two 16-bit operands that are not constant pool references.
 */
public final class PairInstruction extends AbstractOperand {

    public int operand1, operand2;

    private PairInstruction(int value1, int value2) {
        super((byte) 28);
        operand1 = value1;
        operand2 = value2;
    }

    public static PairInstruction create(int value1, int value2) {
        return new PairInstruction(value1, value2);
    }

    @Override
    public final int getSize() {
        return 5;
    }

    @Override
    public final void write(OutputStream stream, ConstantPool pool, EntryCollection table) throws IOException {
        stream.write(opcode);
        // Only the low 16 bits are kept: for example, operand1 = 0x12345 is written as 0x23 then
        // 0x45.
        stream.write((operand1 >> 8) & 0xFF);
        stream.write(operand1 & 0xFF);
        stream.write((operand2 >> 8) & 0xFF);
        stream.write(operand2 & 0xFF);
    }
}
