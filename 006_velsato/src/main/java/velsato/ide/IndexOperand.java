/*
 * An operand source of kind OperandKind.INDEX, with no further state.
 */
package velsato.ide;

public final class IndexOperand extends BaseDataSource {
	
	public IndexOperand() {
		
		super(OperandKind.INDEX);
	}
}
