/*
 * Opcode 188 instruction of size 2, one opcode byte and one operand byte.
 */
package velsato.ide;

public final class NewarrayInstruction extends Bytecode
{
	public int value;

	public NewarrayInstruction(int tag, int value) 
	{
		super(188, tag);
		this.value = value;
	}

	@Override
	public final int getSize() 
	{
		return 2;
	}
}
