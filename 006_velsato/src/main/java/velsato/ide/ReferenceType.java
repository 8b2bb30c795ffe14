package velsato.ide;

/**
 * This class represents the "Reference" data type as used on the runtime
 * stack.
 */
public final class ReferenceType extends BaseDataSource {

    /**
     * The constructor.
     */
    public ReferenceType(StackEntryKind kind) {
        // The kind argument is not used; both constructors give a REFERENCE operand.
        super(OperandKind.REFERENCE);
    }

    /**
     * Creates a new <code>ReferenceType</code>.
     */
    public ReferenceType() {
        super(OperandKind.REFERENCE);
    }
}
