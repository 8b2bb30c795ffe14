package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Unbedingter Sprungbefehl.
 *
 */
public final class UnconditionalJump extends AbstractVisitableItem {
	/* -------------------------------------------------- Public Methods --- */

	/**
	 * Instanziiert eine neue Instanz von Unconditional Jump.
	 *
	 * @return Neue Instanz.
	 */
	public static UnconditionalJump create() {
		return new UnconditionalJump();
	}

	/*                                                             write -> */
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void write(OutputStream out, ConstantPool pool,
			EntryCollection entries)
			throws IOException {
		out.write(this.opcode);
		// Same encoding as the conditional jump: index difference to the target in entries, high
		// byte first.
		int pos = entries.indexOf(this.child)
				- entries.indexOf(this);

		// Distances outside 16 bits lose their upper bits.
		out.write((pos >> 8) & 0xff);
		out.write(pos & 0xff);
	}

	/*                                                         getSize -> */
	@Override
	public final int getSize() {
		// Opcode plus two distance bytes, matching write.
		return 3;
	}

	/*                                                   Konstruktor(en) */
	/** Privater Konstruktor.  */
	private UnconditionalJump() {
		super((byte)20);
	}
} /* End of class UnconditionalJump */
/* ---------------------------------------------------------------- End --- */
