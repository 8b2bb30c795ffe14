package velsato.ide;

public final class I2cInstruction extends Bytecode {
    
    /**
     * The no-argument constructor uses -1 as the instruction position.
     */
    public I2cInstruction() {this(-1);}

    /*
     * Constructor of class I2cInstruction. 
     * 
     * @param position Instruction position
     */
    public I2cInstruction(int position) {
        // 146 is the i2c opcode
        super(146,position);
    }
}
