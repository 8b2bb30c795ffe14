package velsato.ide;

/**
 * Adds a second index and a link to a following item on top of the tag and index.
 */
public abstract class BranchingInstruction extends Bytecode {

    public int targetIndex;
    public Bytecode next;

    public BranchingInstruction(int tag, int index, int targetIndex) {
        super(tag, index);
        this.targetIndex = targetIndex;
    }
}
