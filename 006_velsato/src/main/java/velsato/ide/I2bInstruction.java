package velsato.ide;

public final class I2bInstruction extends Bytecode {
    
    /**
     * Without a position argument, -1 is passed as the position.
     */
    public I2bInstruction() {this(-1);}

    /*
     * Constructor of class I2bInstruction. 
     * 
     * @param position Instruction position
     */
    public I2bInstruction(int position) {
        // 145 is the i2b opcode
        super(145,position);
    }
}
