package velsato.ide;

/**
 * Adds the position of the branch target and the instruction found there on top of the opcode and index.
 */
public abstract class BranchingInstruction extends Bytecode {

    public int targetIndex;
    public Bytecode next;

    public BranchingInstruction(int tag, int index, int targetIndex) {
        super(tag, index);
        this.targetIndex = targetIndex;
    }
}
