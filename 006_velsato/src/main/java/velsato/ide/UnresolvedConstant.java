package velsato.ide;

/**
 * Nicht aufgeloester Konstanteneintrag.
 *
 */
public final class UnresolvedConstant extends ConstantItem {
	/* ----------------------------------------------------- Konstruktoren --- */

	public UnresolvedConstant() {
		// Without an offset, -1 is used.
		this(-1);
	}

	public UnresolvedConstant(int offset) {
		// Tag 53 and the offset are passed to ConstantItem as they are.
		super(53, offset);
	}

} /* End of class UnresolvedConstant */
/* ---------------------------------------------------------------- End --- */
