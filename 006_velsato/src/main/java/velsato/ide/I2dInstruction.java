package velsato.ide;

public final class I2dInstruction extends Bytecode {
    
    /**
     * The position defaults to -1 when no argument is given.
     */
    public I2dInstruction() {this(-1);}

    /*
     * Constructor of class I2dInstruction. 
     * 
     * @param position Instruction position
     */
    public I2dInstruction(int position) {
        // 135 is the i2d opcode
        super(135,position);
    }
}
