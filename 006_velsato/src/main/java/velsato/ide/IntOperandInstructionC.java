/*
 * ConstantItem fixed to code 1; the no-argument form uses index -1.
 */
package velsato.ide;

public final class IntOperandInstructionC extends ConstantItem {

    public IntOperandInstructionC() {
        this(-1);
    }

    public IntOperandInstructionC(int index) {
        super(1, index);
    }
}
