package velsato.ide;

/**
 * Adds a second index and a link to a following item on top of the tag and index.
 */
public abstract class BranchingInstruction extends ConstantItem {

    public int index2;
    public ConstantItem next;

    public BranchingInstruction(int tag, int index, int index2) {
        super(tag, index);
        this.index2 = index2;
    }
}
