package velsato.ide;

/**
 * A plain mutable pair; no bounds are checked.
 */
public final class ConstantPoolRecord {
	public int x;

	public int y;

	public ConstantPoolRecord(final int x2, final int y2) {
		this.x = x2;
		this.y = y2;
	}
}
