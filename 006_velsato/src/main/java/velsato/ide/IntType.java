package velsato.ide;

/** 
 * The int data type.
 */
public class IntType extends BaseDataSource {
	/**
	 * Constructor, sets the data type to INT.
	 */
	public IntType() {
		super(OperandKind.INT);
	}

	/**
	 * Constructor with a given data type.
	 * @param type - data type
	 */
	public IntType(OperandKind type) {
		// Lets a subclass reuse IntType with another operand kind.
		super(type);
	}
}
