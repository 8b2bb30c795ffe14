/*
 * Instruction with the fixed opcode 195; the no-argument form uses index -1.
 */
package velsato.ide;

public final class MonitorExitInstruction extends Bytecode
{
	public MonitorExitInstruction() 
	{
		this(-1);
	}

	public MonitorExitInstruction(int index) 
	{
		super(195, index);
	}
}
