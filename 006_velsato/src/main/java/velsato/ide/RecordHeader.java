/*
 * Holds a start and end position and writes each as two bytes, high byte first; only the low 16
 * bits survive, so -1 writes FF FF.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class RecordHeader
{
	public int start = -1;
	public int end = -1;
	public Bytecode owner = null;

	public final void write(BufferedOutputStream bufferedOutputStream) throws IOException
	{
		bufferedOutputStream.write(start >> 8 & 0xFF);
		bufferedOutputStream.write(start & 0xFF);
		bufferedOutputStream.write(end >> 8 & 0xFF);
		bufferedOutputStream.write(end & 0xFF);
	}

}
