package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Record that writes its tag followed by the type code of its source.
 * 
 */
public final class ClassRecord extends ItemWithParent
{

	private ClassRecord(
			BaseDataSource source){
		super((byte) 4, source);
	}

	public static ClassRecord create(
			BaseDataSource source){
		return new ClassRecord(source);
	}

	public final void write(
			OutputStream out,
			ConstantPool pool,
			EntryCollection entries)
		throws IOException
	{
		// Writes two bytes: the tag given to the ItemWithParent constructor (4) and the type code of the
		// source, each cut to its low 8 bits.
		out.write(opcode);
		out.write(DataSerializer.typeCode(parent.source));
	}

	public final int getSize(){
		return 2;
	}
}
