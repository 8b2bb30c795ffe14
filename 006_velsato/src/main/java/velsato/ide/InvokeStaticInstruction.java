/*
 * Instruction for invokestatic, opcode 184, holding a constant-pool index and a pc.
 */
package velsato.ide;

public final class InvokeStaticInstruction extends PoolIndexInstruction {
    public InvokeStaticInstruction(int cprIndex, int pc) {
        super(184, cprIndex, pc);
    }
}
