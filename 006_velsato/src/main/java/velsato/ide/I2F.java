package velsato.ide;

public final class I2F extends ConstantItem {
    
    /**
     * The default constructor chains to the positional one with -1.
     */
    public I2F() {this(-1);}

    /*
     * Constructor of class I2F. 
     * 
     * @param position Instruction position
     */
    public I2F(int position) {
        // 134 is the i2f opcode
        super(134,position);
    }
}
