package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A relative offset. It writes its tag followed by the distance of the
 * child instruction from this one in the parent instruction list.
 */
public final class RelativeOffset extends AbstractVisitableItem
{
    private RelativeOffset()
    {
    	super((byte) 15);
    }
    
    public static RelativeOffset create()
    {
	    return new RelativeOffset();
	}
	
    @Override
    public final void write(OutputStream out, ConstantPool pool,
    	EntryCollection parent)
        throws IOException
    {
    	out.write(opcode);
		int pos0 = parent.indexOf(child),
			pos1 = parent.indexOf(this);
		// Positive when the child comes after this attribute. Example: child at 7 and this at 3
		// gives 4, written as 00 00 00 04.
		int rel = pos0 - pos1;
    	// A signed 32-bit big-endian value; with the tag these are the 5 bytes encodedLength
    	// reports.
    	out.write((rel >> 24) & 0xff);
        out.write((rel >> 16) & 0xff);
        out.write((rel >> 8) & 0xff);
        out.write(rel & 0xff);
    }
    
	@Override
	public final int getSize()
	{
		return 5; /* tag byte plus 4-byte offset */
	}
}
