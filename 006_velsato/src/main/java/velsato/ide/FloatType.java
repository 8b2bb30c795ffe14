/*
 * A BaseDataSource fixed to the FLOAT operand kind.
 */
package velsato.ide;

public final class FloatType extends BaseDataSource {
    public FloatType() {
        super(OperandKind.FLOAT);
    }
}
