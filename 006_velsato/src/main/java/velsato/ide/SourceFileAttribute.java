/*
 * Models a SourceFile attribute whose body is the two-byte pool index of the target constant,
 * written after the base attribute header. visit hands the pool to target before the base
 * attribute's own visit.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class SourceFileAttribute extends Attribute
{
	public Utf8Constant target;
	
	public SourceFileAttribute(Utf8Constant clazz, Utf8Constant target)
	{
		super(clazz, 2);
		this.target = target;
	}
	
	@Override
	public final void writeTo(BufferedOutputStream out, ConstantPool cpr)
		throws IOException
	{
		super.writeTo(out, cpr);
		out.write(ByteCodec.shortToBytes(cpr.getIndex(target)));
	}
 	
 	@Override
 	public final void visit(ConstantPool context)
 	{
 		target.accept(context);
 		super.visit(context);
 	}
}
