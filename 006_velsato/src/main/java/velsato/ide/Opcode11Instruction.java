/*
 * Emits the one-byte opcode-11 baf instruction; instances come only from create(), and write puts
 * out the opcode byte alone.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Baf instruction with the opcode 11 and no operands.
 */
public final class Opcode11Instruction extends AbstractOperand {
	private Opcode11Instruction() {
		super((byte) 11);
	}

	public static Opcode11Instruction create() {
		return new Opcode11Instruction();
	}

	@Override
	public final void write(OutputStream out, ConstantPool pool, EntryCollection entries) throws IOException {
		// The pool and entries are not consulted here.
		out.write(opcode);
	}
}
