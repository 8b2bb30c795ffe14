package velsato.ide;

import java.util.EventObject;

/** 
 * Change event describing changed values.
 *
 */
public final class ValueChangeEvent extends EventObject {

    /**
     * Fixed serialization version for this EventObject subclass.
     */
    private static final long serialVersionUID = 1L;

    /**
     * First source index that has been changed
     */
    public int sourceIndex;

    /**
     * First target index that has been changed
     */
    public int targetIndex;
 
    /**
     * Count of items changed
     */
    public int count;
    
    /**
     * Constructor of class ValueChangeEvent.
     * 
     * @param sourceIndex First source index that has been changed
     * @param targetIndex First target index that has been changed
     * @param count Number of changed items
     */
    public ValueChangeEvent(Object source, int sourceIndex,
                            int targetIndex, int count) {
    
        // EventObject throws IllegalArgumentException for a null source, so a source is required.
        // Indices and count are stored unchecked.
        super(source);
        // Remember parameters
        this.sourceIndex = sourceIndex;
        this.targetIndex = targetIndex;
        this.count = count;
    }
}
