/*
 * Constant item with type code 114; the no-argument constructor sets index to -1.
 */
package velsato.ide;

public final class LongItem extends ConstantItem
{
	public LongItem() 
	{
		this(-1);
	}

	public LongItem(int index) 
	{
		super(114, index);
	}
}
