package velsato.ide;

/**
 * A wide instruction. Its size depends on the wrapped opcode: a wide
 * iinc (0x84) takes six bytes, all others four.
 */
public final class WideInstruction extends WideEntry {
	public int increment;
	public int opcode;
	
	public WideInstruction(int mark, int initialOpcode, int initialValue1, int initialValue2) {
		super(0xC4, mark, initialValue1); // 0xC4 is the wide opcode
		opcode = initialOpcode;
		increment = initialValue2;
	}

	/**
	 * Returns the number bytes we require in the instruction stream.
	 */
	 @Override
	 public final int getSize() { 
		// Wide byte, opcode and a two-byte index; wide iinc adds a two-byte constant from increment.
		switch (opcode) {
			case 0x84:
				return 2 + 2 + 2;
			default:
				return 2 + 2;
		}
	}
}
