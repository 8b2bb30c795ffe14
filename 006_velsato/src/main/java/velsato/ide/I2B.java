package velsato.ide;

public final class I2B extends ConstantItem {
    
    /**
     * Without a position argument, -1 is passed as the position.
     */
    public I2B() {this(-1);}

    /*
     * Constructor of class I2B. 
     * 
     * @param position Instruction position
     */
    public I2B(int position) {
        // 145 is the i2b opcode
        super(145,position);
    }
}
