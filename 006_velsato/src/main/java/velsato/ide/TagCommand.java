package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class TagCommand extends ItemWithParent {
	/** the value written as two bytes. */
    public int value;
    
    /**
     * Private Constructor
     * @param c Parent item
     * @param field the value to write
     */
    private TagCommand(BaseDataSource c, int field) {
		super((byte)49, c);
		value = field;
    }

	/**
	 * Returns a new TagCommand Object
	 * @param c Parent item
	 * @param field the value to write
	 * @return new TagCommand
	 */
    public static TagCommand create(BaseDataSource c, int field) {
		return new TagCommand(c, field);
    }

 	@Override
 	public final void prepare(ConstantPool cp) {
		// write uses no constant pool entry, so there is nothing to prepare.
		return;
    }

	@Override
	public final void write(OutputStream out, ConstantPool cp, EntryCollection r) throws IOException {
		out.write(opcode);
		out.write(DataSerializer.typeCode(parent.source));
		// The value goes out big-endian, and only its low 16 bits are written.
		out.write((value>>8)&0xFF);
		out.write(value&0xFF);
    }

	@Override
	public final int getSize() {
    	// Must match the four bytes write emits: opcode, type code and two value bytes.
    	return 4;
    }
}
