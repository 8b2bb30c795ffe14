package velsato.ide;

public final class Pop2Bytecode extends Bytecode
{

	public Pop2Bytecode()
	{
		// -1 stands for no offset.
		this(-1);
	}
	
	public Pop2Bytecode(int offset)
	{
		super(88, offset);

	}

}
