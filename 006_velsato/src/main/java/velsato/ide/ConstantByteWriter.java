/*
 * Writes an operand that takes one byte, its opcode, which the private constructor fixes at 54;
 * instances come only from the static create method.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class ConstantByteWriter extends AbstractOperand {
//--------------------------------------------------------------------------
// private constructor
//--------------------------------------------------------------------------
	private ConstantByteWriter () {
		super ((byte) 54);
	}

//--------------------------------------------------------------------------
// methods
//--------------------------------------------------------------------------
	/**
	 * Create a Constant Byte Writer.
	 *
	 * @return the constant byte writer
	 */
	public static ConstantByteWriter create () {
		// Each call returns a new instance; none is cached or shared.
		return new ConstantByteWriter ();
	}

//--------------------------------------------------------------------------
// implementation of the abstract methods
//--------------------------------------------------------------------------
	@Override
	public final void write (OutputStream stream,
							 ConstantPool pool,
							 EntryCollection encoder) throws IOException {
		// Only the opcode byte is written, so the encoded form is one byte long and the pool and
		// encoder arguments play no part.
		stream.write (this.opcode);
	}

}
