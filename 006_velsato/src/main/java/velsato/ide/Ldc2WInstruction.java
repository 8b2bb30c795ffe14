/*
 * Pool-index instruction with opcode value 20; its two index bytes go unchanged to
 * PoolIndexInstruction.
 */
package velsato.ide;

public final class Ldc2WInstruction extends PoolIndexInstruction {
    public Ldc2WInstruction(int b0, int b1) {
        super(20, b0, b1);
    }
}
