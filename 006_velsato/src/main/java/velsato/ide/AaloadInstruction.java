/*
 * Creates a Bytecode with code 50; the no-argument constructor passes content 0xFFFFFFFF.
 */
package velsato.ide;

public final class AaloadInstruction extends Bytecode
{
	public AaloadInstruction()
	{
		this(0xFFFFFFFF);
	}

	public AaloadInstruction(int content)
	{
		super(50, content);
	}

}
