package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Record that writes its tag followed by the type code of its source.
 * 
 */
public final class ReferenceRecord
	extends ItemWithParent
{
	private ReferenceRecord(
			BaseDataSource source){
		super((byte) 57, source);
	}

	public static ReferenceRecord create(
			BaseDataSource source){
		return new ReferenceRecord(source);
	}

	public final void write(
			OutputStream out,
			ConstantPool pool,
			EntryCollection entries)
		throws IOException
	{
		// Writes two bytes: the tag given to the ItemWithParent constructor (57) and the type code of the
		// source. OutputStream.write keeps only the low 8 bits of each value.
		out.write(opcode);
		out.write(DataSerializer.typeCode(parent.source));
	}

	public final int getSize(){
		return 2;
	}
}
