/*
 * A constant item that wraps a single byte and always reports a size of 2.
 */
package velsato.ide;

public final class ByteValue extends ConstantItem
{

	public byte value;

	public ByteValue( int tag, byte value)
	{
		super( 16, tag);
		this.value = value;
	}


	@Override
	public final int getSize()
	{
		return 2;
	}

}
