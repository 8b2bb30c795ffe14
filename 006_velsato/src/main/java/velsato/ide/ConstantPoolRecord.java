/*
 * Mutable pair of two ints: an id and its data.
 */
package velsato.ide;

public final class ConstantPoolRecord {
	public int id;

	public int data;

	public ConstantPoolRecord(final int id, final int data) {
		this.id = id;
		this.data = data;
	}
}
