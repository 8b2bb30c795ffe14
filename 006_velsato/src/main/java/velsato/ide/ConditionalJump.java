package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Diese Klasse beschreibt einen bedingten Sprungbefehl.
 */
public final class ConditionalJump extends AbstractVisitableItem {
	/* -------------------------------------------------- Public Methods --- */

	/** Instanziiert eine neue ConditionalJump-Klasse. */
	public static ConditionalJump create() {
		return new ConditionalJump();
	}

	/*                                                             write -> */
	/**
	 * Schreibt den Sprungbefehl in einen Stream.
	 *
	 * @param out
	 *            Stream, in welchen der Befehl geschrieben wird.
	 * @param pool
	 *            Konstantenpool, der fuer die expliziten bzw. versteckten
	 *            Konstanten in Frage kommt.
	 * @param entries
	 *            Sammlung von Code-Elementen, in welcher dieses Element
	 *            enthalten ist.
	 */
	@Override
	public final void write(OutputStream out, ConstantPool pool,
			EntryCollection entries)
			throws IOException {
		out.write(this.opcode);
		// The jump distance is the target's index minus this item's index in entries. Target at 12
		// and jump at 5 give 7, and -3 is written as 0xFF 0xFD.
		int pos = entries.indexOf(this.child)
				- entries.indexOf(this);

		// Only the low 16 bits are written, high byte first.
		out.write((pos >> 8) & 0xff);
		out.write(pos & 0xff);
	}

	/*                                                         getSize -> */
	@Override
	public final int getSize() {
		// One opcode byte plus two distance bytes. This must match what write emits.
		return 3;
	}

	/*                                                   Konstruktor(en) */
	/** Privater Konstuktor. */
	private ConditionalJump() {
		super((byte)19);
	}
} /* End of class ConditionalJump */
/* ---------------------------------------------------------------- End --- */
