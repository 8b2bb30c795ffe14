/*
 * Data source whose operand kind is fixed to OperandKind.STRING.
 */
package velsato.ide;

public final class StringValueType2 extends BaseDataSource {
	public StringValueType2() {
		super(OperandKind.STRING);
	}
}
