package velsato.ide;

public final class IConst2 extends ConstantItem {
   
    /**
     * The no-argument form delegates with a position of -1.
     */
    public IConst2() {this(-1);}
    
    /*
     * Constructor of class IConst2. 
     * 
     * @param position Instruction position
     */
    public IConst2(int position) {
        // 5 is the iconst_2 opcode
        super(5,position);
    }}
