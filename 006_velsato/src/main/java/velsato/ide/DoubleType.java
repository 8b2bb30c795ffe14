package velsato.ide;

/**
 * The double data type.
 */
public final class DoubleType extends BaseDataSource {

	public DoubleType() {
		super(OperandKind.DOUBLE);
	}
}
