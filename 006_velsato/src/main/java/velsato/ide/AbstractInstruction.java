package velsato.ide;

/**
 * Base for instructions built from operand sources. Every instance passes the same fixed first
 * argument to ItemWithParent.
 */
public abstract class AbstractInstruction extends ItemWithParent {
	
	public byte count;
	
	public AbstractInstruction(final BaseDataSource source) {
		
		super((byte) 39, source);
	}
	
	/**
	 * Creates an instruction with a single operand source.
	 * 
	 * @param reference the operand source
	 * @return the new instruction
	 */
	public static Pop1Instruction ofSingle(final BaseDataSource reference) {
		
		// Factory for the one-source form.
		return new Pop1Instruction(reference);
	}
	
	/**
	 * Creates an instruction with two operand sources.
	 * 
	 * @param valueReference the first operand source
	 * @param containerReference the second operand source
	 * @return the new instruction
	 */
	public static Pop2Instruction ofPair(
			final BaseDataSource valueReference, final BaseDataSource containerReference) {
		
		// Argument order is kept as given.
		return new Pop2Instruction(valueReference, containerReference);
	}
}
