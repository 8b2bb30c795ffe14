package velsato.ide;

public final class Iconst2Instruction extends Bytecode {
   
    /**
     * The no-argument form delegates with a position of -1.
     */
    public Iconst2Instruction() {this(-1);}
    
    /*
     * Constructor of class Iconst2Instruction. 
     * 
     * @param position Instruction position
     */
    public Iconst2Instruction(int position) {
        // 5 is the iconst_2 opcode
        super(5,position);
    }}
