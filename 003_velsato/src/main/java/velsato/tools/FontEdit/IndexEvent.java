package velsato.tools.FontEdit;

import java.util.EventObject;

/**
 * An EventObject that carries an index.
 * 
 */
public final class IndexEvent extends EventObject {

    /**
	 * Serial UID
	 */
    private static final long serialVersionUID = 1L;

    /**
     * The index passed along with the event.
     */
    public int index;

    /**
     * Constructor based on superclass with an additional index parameter.
     * 
     * @param source
     *            The source where the event occurred
     * @param index
     *            The index to notify the listener
     */
    public IndexEvent(Object source, int index) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.index = index;
    }

}
