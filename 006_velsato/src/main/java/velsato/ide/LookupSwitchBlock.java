package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class LookupSwitchBlock
extends SwitchBlock {

	public int[] keys;
	
	private LookupSwitchBlock() {
		super((byte) 32);
	}
	
	/**
	 * Creates an instruction which lookups a key in a set of tabled keys. 
	 * @return instruction object
	 */
	public static LookupSwitchBlock create() {
		return new LookupSwitchBlock();
	}
	
	public final void write(
			OutputStream os, ConstantPool constants, EntryCollection layout)
	throws IOException {
		// Writes the opcode, the default offset, the count, then a key and an offset per item, all
		// 4-byte big-endian. getSize gives 9 + 8 per key, so 3 keys take 33 bytes; keys and items
		// must be equal in length.
		os.write(opcode);
		
		// Offsets are layout positions relative to this instruction; child is the default target.
		int v = layout.indexOf(child)-layout.indexOf(this);
		os.write((v>>24)&0xff);
		os.write((v>>16)&0xff);
		os.write((v>>8)&0xff);
		os.write((v>>0)&0xff);
		
		int count = items.size();
		os.write((count>>24)&0xff);
		os.write((count>>16)&0xff);
		os.write((count>>8)&0xff);
		os.write((count>>0)&0xff);
		
		for (int i = 0; i < count; i++) {
			v = keys[i];
			os.write((v>>24)&0xff);
			os.write((v>>16)&0xff);
			os.write((v>>8)&0xff);
			os.write((v>>0)&0xff);
			
			v = layout.indexOf(items.get(i))-layout.indexOf(this);
			os.write((v>>24)&0xff);
			os.write((v>>16)&0xff);
			os.write((v>>8)&0xff);
			os.write((v>>0)&0xff);
		}
	}

	public final int getSize() {
		return 9+keys.length*(4+4);
	}

}
