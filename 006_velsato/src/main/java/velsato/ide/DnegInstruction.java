/*
 * Represents the JVM dneg opcode 0x77; the line number defaults to -1.
 */
package velsato.ide;

/**
 * Dneg-Instruction.
 *
 */
public final class DnegInstruction extends Bytecode
{
	public DnegInstruction()
	{
		this(-1);
	}
	
	public DnegInstruction(int line)
	{
		super(0x77, line);
	}
}
