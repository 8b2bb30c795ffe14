package velsato.ide;

/**
 * The short data type.
 */
public final class ShortType extends BaseDataSource {

	public ShortType() {
		super(OperandKind.SHORT);
	}
}
