/*
 * Bytecode for JVM opcode 34 (fload_0); the no-argument form passes -1 to Bytecode.
 */
package velsato.ide;

public final class Fload0Instruction extends Bytecode {
    public Fload0Instruction() {
        this(-1);
    }
    public Fload0Instruction(final int n) {
        super(34, n);
    }
}
