package velsato.ide;

/** 
 * The long data type.
 */
public final class LongType extends BaseDataSource {

	/**
	 * Fixes the operand kind to LONG; there is no other constructor.
	 */
	public LongType() {
		super(OperandKind.LONG);
	}
}
