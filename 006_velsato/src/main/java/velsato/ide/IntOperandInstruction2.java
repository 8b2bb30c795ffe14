/*
 * ConstantItem fixed to code 103; the no-argument constructor uses index -1.
 */
package velsato.ide;

public final class IntOperandInstruction2 extends ConstantItem {

    public IntOperandInstruction2() {
        this(-1);
    }

    public IntOperandInstruction2(int index) {
        super(103, index);
    }
}
