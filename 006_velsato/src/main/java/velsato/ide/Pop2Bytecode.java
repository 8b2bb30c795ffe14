package velsato.ide;

public final class Pop2Bytecode extends ConstantItem
{

	public Pop2Bytecode()
	{
		// -1 stands for no line number.
		this(-1);
	}
	
	public Pop2Bytecode(int lineNumber)
	{
		super(88, lineNumber);

	}

}
