package velsato.ide;

public abstract class Bytecode
{
	public int type;
	public int index;

	public Bytecode(int type, int index)
	{
		this.type = type;
		this.index = index;
	}

	/**
	 * The base size is 1; subclasses with operands, such as NewarrayInstruction, override it.
	 */
	public int getSize()
	{
		return 1;
	}

	public void resolve(ConstantPool pool, Code methodDeclaration) {}

	public void write(ConstantPool pool) {}
}
