package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents a non-generic attribute, an attribute having just one field denoting
 * it's value (the type being implicit in the attribute) of type short (16 bit).
 */
public final class ShortAttribute extends ItemWithParent {
	/**
	 * The operand (read type implicitly from parent) to be written.
	 */
	public int operand;
	
	/**
	 * Instances are only made through create.
	 */
	private ShortAttribute(BaseDataSource type, int operand) {
		super((byte)0x1F, type);

		this.operand = operand;		
	}

	/**
	 * Creates a new ShortAttribute.
	 * 
	 * @param type the type of the parent (operation), this attribute
	 *         is connected to
	 * @param operand the 16 bit operand
	 * @return the new attribute
	 */
	static public ShortAttribute create(BaseDataSource type, int operand) {
		return new ShortAttribute(type, operand);
	}
	
	@Override
	public final void write(OutputStream out, ConstantPool constants, EntryCollection positions) throws IOException {
		int value;
		
		// Four bytes: opcode, parent type code, operand high byte, low byte. Example: 0x1234 gives
		// 0x12 0x34; bits above 16 are dropped and -1 gives 0xFF 0xFF.
		out.write(opcode);
		out.write(DataSerializer.typeCode(parent.source));
		value = operand;
		out.write(((value >> 8) & 0xFF));
		out.write(value & 0xFF);
	}
	
	@Override
	public final int getSize() {
		// Must match the four bytes written by writeTo.
		return 4;
	}
}
