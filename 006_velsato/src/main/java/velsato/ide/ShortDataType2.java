package velsato.ide;

/**
 * The short data type.
 */
public final class ShortDataType2 extends BaseDataSource {

	public ShortDataType2() {
		super(OperandKind.SHORT);
	}
}
