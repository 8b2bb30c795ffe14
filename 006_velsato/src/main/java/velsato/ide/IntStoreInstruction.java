package velsato.ide;

/**
 * Specific <code>STORE</code> instruction for accessing I (integer)
 * locals.
 */
public final class IntStoreInstruction extends WideEntry {

	/**
	 * Constructs a IStore instruction with given address.
	 * 
	 * @param key the key passed on
	 * @param address the index into the local/argument value table
	 */
	public IntStoreInstruction(int key, int address) { 
		// WideEntry gets 0x36 as the opcode, with key and the local index unchanged.
		super(0x36, key, address); 
	}
}
