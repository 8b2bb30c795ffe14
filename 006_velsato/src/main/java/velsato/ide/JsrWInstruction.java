package velsato.ide;

/**
 * A version info extending AbstractLoadableNode.
 * 
 */
public final class JsrWInstruction extends AbstractLoadableNode {
	/**
	 * Constructor of the JsrWInstruction.
	 */
	public JsrWInstruction(int type, int version) {
		// 201 is the node kind of a version info
		super(201, type, version);
	}
}
