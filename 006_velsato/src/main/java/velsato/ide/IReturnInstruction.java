package velsato.ide;

/**
 * The <code>ireturn</code> instruction.
 */
public final class IReturnInstruction extends Bytecode {

	/**
     * Constructor, that creates an instruction object for a
     * <code>ireturn</code> bytecode.
     */
    public IReturnInstruction() {
        // Without a line number, -1 is passed as the source line.
        this(-1);
    }
    
	/**
	 * Create a new <code>ireturn</code> instruction object; 
     *
     * @param line The number of the source code line corresponding to this
     * 						instruction.
	 * 
	 */
	public IReturnInstruction(int line) {
		// 0xAC is the ireturn opcode; line is passed on unchanged.
		super(0xAC, line);
	}

}
