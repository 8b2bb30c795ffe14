package velsato.ide;

public abstract class ConstantItem extends BaseElement
{
	public int type;
	public int index;

	public ConstantItem(int type, int index)
	{
		this.type = type;
		this.index = index;
	}

	/**
	 * The base size is 1; subclasses with operands, such as ValueItem, override it.
	 */
	public int getSize()
	{
		return 1;
	}

	public void resolve(ConstantPool pool, BytecodeList methodDeclaration) {}

	public void write(ConstantPool pool) {}
}
