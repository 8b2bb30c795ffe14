/*
 * Integer type whose default operand kind is OperandKind.BYTE; subclasses pass another kind.
 */
package velsato.ide;

public class ByteTypedValue extends IntType {
    public ByteTypedValue() {
        this(OperandKind.BYTE);
    }

    public ByteTypedValue(OperandKind type) {
        super(type);
    }
}
