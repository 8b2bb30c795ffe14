/*
 * Constant item with type code 60; the no-argument constructor sets index to -1.
 */
package velsato.ide;

public final class DoubleItem extends ConstantItem
{
	public DoubleItem() 
	{
		this(-1);
	}

	public DoubleItem(int index) 
	{
		super(60, index);
	}
}
