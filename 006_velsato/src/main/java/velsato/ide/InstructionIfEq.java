/*
 * Binding slot fixed to code 153, passing on operand and offset.
 */
package velsato.ide;

public final class InstructionIfEq extends AbstractBindingSlot {
	public InstructionIfEq(int op, int offset) {
		super(153, op, offset);
	}
}
