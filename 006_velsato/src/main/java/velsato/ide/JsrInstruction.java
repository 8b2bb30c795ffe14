package velsato.ide;

/**
 * Fixed opcode 168. Both address bytes are passed through unchanged.
 */
public final class JsrInstruction extends AbstractBindingSlot {
	public JsrInstruction(int addressbyte1, int addressbyte2) {
		super(168, addressbyte1, addressbyte2);
	}
}
