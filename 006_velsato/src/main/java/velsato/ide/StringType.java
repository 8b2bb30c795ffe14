/*
 * Data source fixed to the STRING operand kind.
 */
package velsato.ide;

public final class StringType extends BaseDataSource {
	public StringType() {
		super(OperandKind.STRING);
	}
}
