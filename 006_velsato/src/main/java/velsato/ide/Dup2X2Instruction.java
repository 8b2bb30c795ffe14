/*
 * Bytecode with opcode value 94; the no-argument constructor uses offset -1.
 */
package velsato.ide;

public final class Dup2X2Instruction extends Bytecode {
    public Dup2X2Instruction() {
        this(-1);
    }

    public Dup2X2Instruction(int offset) {
        super(94, offset);
    }
}
