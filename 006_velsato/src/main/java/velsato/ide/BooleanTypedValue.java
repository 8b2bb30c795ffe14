/*
 * Byte-typed value whose operand kind is fixed to OperandKind.BOOLEAN.
 */
package velsato.ide;

public final class BooleanTypedValue extends ByteTypedValue {
    public BooleanTypedValue() {
        super(OperandKind.BOOLEAN);
    }
}
