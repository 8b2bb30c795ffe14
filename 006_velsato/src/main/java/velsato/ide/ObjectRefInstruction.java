package velsato.ide;

/**
 * Opcode refering to a type from the constant pool.
 */
public abstract class ObjectRefInstruction extends AbstractVisitableItem {

    /**
     * Construct creator, using a reference to the constant pool.
     */
    public ObjectRefInstruction(byte opcode, BaseDataSource constant) {
        super(opcode);
        // Stored as given; the public field can be replaced later.
        this.constant = constant;
    }

    public BaseDataSource constant;
}
