/*
 * Binding slot fixed to code 165, passing on operand and offset.
 */
package velsato.ide;

public final class InstructionIfAcmpEq extends AbstractBindingSlot {
	public InstructionIfAcmpEq(int op, int offset) {
		super(165 , op, offset);
	}
}
