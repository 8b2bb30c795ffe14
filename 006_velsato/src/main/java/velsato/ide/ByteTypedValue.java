package velsato.ide;

public class ByteTypedValue extends IntType {
    /**
     * Defaults to OperandType.BYTE; subclasses pass their own type.
     */
    public ByteTypedValue() {
        this(OperandType.BYTE);
    }

    public ByteTypedValue(OperandType type) {
        super(type);
    }
}
