/*
 * Mutable pair of public row and column ints; clone returns a new pair copied field by field
 * through the private constructor.
 */
package velsato.editor;

public final class IntPair2 {

	public int column;
	
	public int row;

	private IntPair2(IntPair2 other) {
        row = other.row;
        column = other.column;
    }

	public IntPair2(int row, int col) {
        this.column = -1;
        this.row = row;
        this.column = col;
    }
	
    @Override
    public final Object clone() {
        return new IntPair2(this);
    }
}
