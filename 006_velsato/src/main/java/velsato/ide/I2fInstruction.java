package velsato.ide;

public final class I2fInstruction extends Bytecode {
    
    /**
     * The default constructor chains to the positional one with -1.
     */
    public I2fInstruction() {this(-1);}

    /*
     * Constructor of class I2fInstruction. 
     * 
     * @param position Instruction position
     */
    public I2fInstruction(int position) {
        // 134 is the i2f opcode
        super(134,position);
    }
}
