/*
 * ConstantItem fixed to code 128; the no-argument constructor uses index -1.
 */
package velsato.ide;

public final class IntOperandInstructionB extends ConstantItem {

    public IntOperandInstructionB() {
        this(-1);
    }

    public IntOperandInstructionB(int index) {
        super(128, index);
    }
}
