package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Message with opcode 45 that writes the constant pool index
 * of its content as a 16-bit value.
 */
public final class ValueWriteMessage extends ItemWithContent
{
	/**
	 * Constructs a value write message with no data.
	 */
	public ValueWriteMessage()
	{
		super((byte)45);
	}

	/**
	 * Constructs a value write message with the specified content.
	 * @param constant the message content
	 */
	private ValueWriteMessage(Constant constant)
	{
		super((byte)45,constant);
	}

	/**
	 * Creates a value write message with the specified content.
	 * @param constant the message content
	 * @return a value write message for the specified content
	 */
	public static ValueWriteMessage create(Constant constant)
	{
		return new ValueWriteMessage(constant);
	}

	/** {@inheritDoc} */
	@Override
	public final void write(OutputStream outputStream,ConstantPool constantPool,EntryCollection entryCollection) throws IOException
    {
        // The index follows the opcode as two big-endian bytes: index 300 (0x012C) writes 45,
        // 0x01, 0x2C. Bits above 16 are dropped.
        outputStream.write(opcode);
        int v=constantPool.getIndex(content);
        outputStream.write((v>>8)&0xff);
        outputStream.write(v&0xff);
    }

	/** Gets the size of this message in the target byte stream. */
	@Override
	public final int getSize()
	{
		// One opcode byte plus two index bytes, matching write.
		return 3;
	}
}
