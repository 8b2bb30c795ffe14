/*
 * Represents the JVM nop opcode 0x00; the line number defaults to -1.
 */
package velsato.ide;

/**
 * Nop-Instruction.
 *
 */
public final class NopInstruction extends Bytecode
{
	public NopInstruction()
	{
		this(-1);
	}
	
	public NopInstruction(int line)
	{
		super(0x00, line);
	}

}
