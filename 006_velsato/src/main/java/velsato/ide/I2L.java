package velsato.ide;

/**
 * Calling without a position gives position -1 to Bytecode.
 */
public final class I2L extends ConstantItem {
    
    public I2L() {this(-1);}

    /*
     * Constructor of class I2L. 
     * 
     * @param position Instruction position
     */
    public I2L(int position) {
        // 133 is the i2l opcode
        super(133,position);
    }
}
