/*
 * Constant item with type code 59; the no-argument constructor sets index to -1.
 */
package velsato.ide;

public final class StringItem extends ConstantItem
{
	public StringItem() 
	{
		this(-1);
	}

	public StringItem(int index) 
	{
		super(59, index);
	}
}
