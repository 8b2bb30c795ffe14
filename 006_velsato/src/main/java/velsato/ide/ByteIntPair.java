/*
 * Pairs a byte value with an int offset; toString joins the ByteCodec binary form of the byte and
 * the hex form of the offset with " 0x" between them.
 */
package velsato.ide;

public final class ByteIntPair
{

	public byte value;
	public int offset;

	public ByteIntPair( byte value, int offset)
	{
		this.value = value;
		this.offset = offset;
	}


	@Override
	public final String toString()
	{
		return ByteCodec.byteToBinary( value, 8) + " 0x" + ByteCodec.intToHex( offset, 4);
	}

}
