package velsato.tools.MelodyEdit;

/**
 * This interface is used to filter a selection of objects.
 */
public interface Filter {
    
    /**
     * This method is called to determine if an element shall go into the filtered
     * selection. It should return true if the object shall be included, otherwise
     * false.
     *
     * @param v The ValueHolder to decide.
     *
     * @return true if it shall be included in the selection, else false.
     */
    public boolean accept(ValueHolder v);
}
