/*
 * Bytecode with opcode value 93; the no-argument constructor uses offset -1.
 */
package velsato.ide;

public final class Dup2X1Instruction extends Bytecode {
    public Dup2X1Instruction() {
        this(-1);
    }

    public Dup2X1Instruction(int offset) {
        super(93, offset);
    }
}
