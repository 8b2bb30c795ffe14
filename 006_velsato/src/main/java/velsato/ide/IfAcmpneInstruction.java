/*
 * Binding slot with fixed code 166 and the two operands b0 and b1.
 */
package velsato.ide;

public final class IfAcmpneInstruction extends AbstractBindingSlot {
    public IfAcmpneInstruction(int b0, int b1) {
        super(166, b0, b1);
    }
}
