/*
 * A ConstantItem created with the fixed first argument 88; the line number defaults to -1.
 */
package velsato.ide;

public final class DefaultBytecode extends ConstantItem
{

	public DefaultBytecode()
	{
		this(-1);
	}
	
	public DefaultBytecode(int lineNumber)
	{
		super(88, lineNumber);

	}

}
