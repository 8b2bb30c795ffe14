/*
 * Models a constant-pool class entry with tag 7 that names its class either through a Utf8Constant
 * or through a raw pool index. write emits the base header and then the two-byte pool index that
 * the pool gives for nameRef.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class ClassConstantInfo extends Constant
{
	public Utf8Constant nameRef;
	
	/** Constant pool index of the name, or -1 if the name reference is set. */
	public int cprIndex;
	
	public ClassConstantInfo(int cprIndex)
	{
		super((byte) 7, 1);
		this.cprIndex = cprIndex;
		this.nameRef = null;
	}
	
	public ClassConstantInfo(Utf8Constant nameRef)
	{
		super((byte) 7, 1);
		cprIndex = -1;
		this.nameRef = nameRef;
	}
	
	@Override
	public final void write(BufferedOutputStream out, ConstantPool cpr)
		throws IOException
	{
		super.write(out, cpr);
		out.write(ByteCodec.shortToBytes(cpr.getIndex(nameRef)));
	}
 	
 	@Override
 	public final void accept(ConstantPool cpr)
 	{
 		// The name constant is handed the pool before this entry's own base accept runs.
 		nameRef.accept(cpr);
 		super.accept(cpr);
 	}
	
	@Override
	public final String toString()
	{
		if(nameRef != null) {
			return "ClassInfo: " + nameRef.value;
		}
		return "ClassInfo: cprIndex=" + cprIndex;
	}
}
