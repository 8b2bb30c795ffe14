/*
 * Holds an int constant whose output is the base entry data followed by the int's bytes from
 * ByteCodec.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class IntegerValue extends ValueConstant
{

	public int value;

	public IntegerValue( int value)
	{
		super( (byte) 3, 1);
		this.value = value;
	}


	@Override
	public final String toString()
	{
		return "IntegerValue=" + value;
	}


	@Override
	public final void write( BufferedOutputStream out, ConstantPool pool) throws IOException
	{
		// The base part goes first, so the four value bytes follow it.
		super.write( out, pool);
		out.write( ByteCodec.intToBytes( value));
	}

}
