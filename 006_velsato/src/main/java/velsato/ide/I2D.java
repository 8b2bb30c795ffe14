package velsato.ide;

public final class I2D extends ConstantItem {
    
    /**
     * The position defaults to -1 when no argument is given.
     */
    public I2D() {this(-1);}

    /*
     * Constructor of class I2D. 
     * 
     * @param position Instruction position
     */
    public I2D(int position) {
        // 135 is the i2d opcode
        super(135,position);
    }
}
