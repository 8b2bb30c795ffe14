package velsato.ide;

/**
 * Calling without a position gives position -1 to Bytecode.
 */
public final class I2lInstruction extends Bytecode {
    
    public I2lInstruction() {this(-1);}

    /*
     * Constructor of class I2lInstruction. 
     * 
     * @param position Instruction position
     */
    public I2lInstruction(int position) {
        // 133 is the i2l opcode
        super(133,position);
    }
}
