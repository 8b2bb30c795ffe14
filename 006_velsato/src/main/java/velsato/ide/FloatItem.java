/*
 * Constant item with type code 104; the no-argument constructor sets index to -1.
 */
package velsato.ide;

public final class FloatItem extends ConstantItem
{
	public FloatItem() 
	{
		this(-1);
	}

	public FloatItem(int index)
	{
		super(104, index);
	}
}
