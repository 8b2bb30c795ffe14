/*
 * Holds one instruction with a signed byte operand; its size is always two bytes.
 */
package velsato.ide;

public final class BipushInstruction extends Bytecode
{

	public byte value;

	public BipushInstruction( int tag, byte value)
	{
		super( 16, tag);
		this.value = value;
	}


	@Override
	public final int getSize()
	{
		return 2;
	}

}
