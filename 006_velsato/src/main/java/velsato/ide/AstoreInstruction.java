/*
 * Models the JVM astore instruction, opcode 0x3a, with a line and local-variable index.
 */
package velsato.ide;

public final class AstoreInstruction extends WideEntry
{
	public AstoreInstruction(int line, int index)
	{
		super(0x3a, line, index);
	}

}
