/*
 * Represents the JVM faload opcode 0x30; the line number defaults to -1.
 */
package velsato.ide;

public final class FaloadInstruction extends Bytecode
{
	public FaloadInstruction()
	{
		this(-1);
	}
	
	public FaloadInstruction(int line)
	{
		super(0x30, line);
	}

}
