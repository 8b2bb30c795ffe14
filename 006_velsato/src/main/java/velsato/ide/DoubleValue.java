package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * This class implements a Byte Code of type double.
 */
public final class DoubleValue extends ValueConstant
{
	public double value;

	/**
	 * Constructs a DoubleValue object.
	 *
	 * @param value double value
	 */
	public DoubleValue(double value)
	{
		super((byte) 6, 2);
		this.value = value;
	}

	@Override
	public final String toString()
	{
		return "DoubleValue=" + value;
	}

	@Override
	public final void write(BufferedOutputStream stream, ConstantPool cp) throws IOException
	{
		super.write(stream, cp);
		// The encoded double follows the header that ValueConstant writes.
		byte[] temp = ByteCodec.doubleToBytes(value);

		stream.write(temp);
	}

}
