package velsato.ide;

/**
 * a simple cursor with a column and a line position
 */
public final class Cursor2 {

    /** cursor column position */
    public int column;
    
    /** cursor line position */
    public int line = -1;
    
    /**
     * Used only by clone(). It copies both positions.
     */
    private Cursor2(Cursor2 original) {
        column = original.column;
        line = original.line;
    }
    
    /**
     * create a cursor
     * 
     * @param column position
     * @param line position
     */
    public Cursor2(int column, int line) {
        this.column = column;
        this.line = line;
    }
    
    @Override
    public final Object clone() {
        // Builds a new instance instead of calling super.clone(), so no CloneNotSupportedException
        // can occur.
        return new Cursor2(this);
    }

}
