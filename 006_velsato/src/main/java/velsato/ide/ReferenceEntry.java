package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The reference entry references an object.<br>
 * The <code>content</code> property refers to any object which can be obtained from the constant pool.
 * 
 * 
 */
public final class ReferenceEntry extends ItemWithContent
{

	/**
	 * This constructor is called to create a new <code>ReferenceEntry</code>.
	 * 
	 * @param field
	 *            This field is the content of the <code>ReferenceEntry</code>.
	 */
	private ReferenceEntry(Constant field)
	{
		// Type tag 46 is the first byte that write() emits.
		super((byte) 46, field);
	}

	/**
	 * This method creates a new <code>ReferenceEntry</code>.
	 * 
	 * @param field
	 *            This field is the content of the <code>ReferenceEntry</code>.
	 * @return The method returns a new <code>ReferenceEntry</code>.
	 */
	public static ReferenceEntry create(Constant field)
	{
		return new ReferenceEntry(field);
	}

	@Override
	public final void write(OutputStream outputStream, ConstantPool constantPool, EntryCollection list) throws IOException
	{
		// Three bytes: the type tag, then the content's constant pool index, high byte first.
		// Index 0x0102 is written as 01 02, and only its low 16 bits are kept.
		outputStream.write(opcode);
		int constantPoolIndex;
		outputStream.write((constantPoolIndex = constantPool.getIndex(content)) >> 8 & 0xFF);
		outputStream.write(constantPoolIndex & 0xFF);
	}

	@Override
	public final int getSize()
	{
		// Must equal the number of bytes that write() emits.
		return 3;
	}

}
