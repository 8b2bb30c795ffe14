package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
    Befehl mit 2 Byte Index in den Konstantenpool
 */
public final class ClassRefInstruction2 extends ItemWithContent {

	private ClassRefInstruction2(Constant parent) {
		super((byte)47,parent);
	}	
	
    /**
     * Erzeugt und liefert einen neuen ClassRefInstruction2 gemäß
     * notwendigen Parametern
     * @param parent Grunditem
     * @return neuer ClassRefInstruction2
     */
    public static ClassRefInstruction2 create(Constant parent)
    { return new ClassRefInstruction2(parent); }

    @Override
    public final void write(OutputStream out,ConstantPool constants,EntryCollection context) throws IOException {
    	out.write(this.opcode);
		// The index is written big-endian in two bytes, e.g. 300 becomes 0x01, 0x2C. Bits above 16
		// are dropped.
		int index = constants.getIndex(super.content);
		
		// 2 Byte
		out.write((index >> 8) & 0xff);
		out.write(index & 0xff);

    }

	@Override
	public final int getSize() {
		// One opcode byte plus two index bytes.
		return 3;
	}
}
