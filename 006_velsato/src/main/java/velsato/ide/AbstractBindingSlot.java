package velsato.ide;

/**
 * Instruction that refers to another entry of the bytecode list by its position.
 */
public abstract class AbstractBindingSlot extends BranchingInstruction {
    public AbstractBindingSlot(int byteSize, int opCode, int dataIndex) {
        super(byteSize, opCode, dataIndex);
    }

    /**
     * Resolves the stored position to the referenced entry of the bytecode list.
     * 
     * @param constantPool
     *            unused
     * @param bytecodeList
     *            the list the referenced entry is looked up in
     */

    public final void resolve(ConstantPool constantPool, Code bytecodeList) {
        // targetIndex holds a list position; the entry found there becomes next.
        next = bytecodeList.getByPosition(targetIndex);
    }

    /**
     * Stores the current index of the referenced entry.
     * 
     * @param constantPool
     *            unused
     */
    public final void write(ConstantPool constantPool) {
        // Requires next to be set by resolve(); its index is read now, not when resolving.
        targetIndex = next.index;
    }

    /**
     * Always 3, whatever byteSize was passed to the constructor.
     */
    public final int getSize() {
        return 3;
    }
}
