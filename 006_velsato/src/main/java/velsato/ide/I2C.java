package velsato.ide;

public final class I2C extends ConstantItem {
    
    /**
     * The no-argument constructor uses -1 as the instruction position.
     */
    public I2C() {this(-1);}

    /*
     * Constructor of class I2C. 
     * 
     * @param position Instruction position
     */
    public I2C(int position) {
        // 146 is the i2c opcode
        super(146,position);
    }
}
