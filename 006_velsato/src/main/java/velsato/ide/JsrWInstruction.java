package velsato.ide;

/**
 * The JVM operation <code>jsr_w</code> (opcode 201) with its four-byte branch target.
 * 
 */
public final class JsrWInstruction extends AbstractLoadableNode {
	/**
	 * Constructor of the JsrWInstruction.
	 */
	public JsrWInstruction(int offset, int target) {
		// 201 is the jsr_w opcode
		super(201, offset, target);
	}
}
