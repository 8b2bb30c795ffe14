/*
 * Constant item with type code 195; the no-argument constructor sets index to -1.
 */
package velsato.ide;

public final class IntegerItem extends ConstantItem
{
	public IntegerItem() 
	{
		this(-1);
	}

	public IntegerItem(int index) 
	{
		super(195, index);
	}
}
