package velsato.ide;

/**
 * Listen interface to changes of a value
 *
 */
public interface ModelListener
{
    // // // // // // // // // // // Abstract methods // // // // // // // // // // //

    /**
     * Messages this listener that a value has been changed
     *
     * @param event the event with the new values
     */
    public void onChange(ValueChangeEvent event);

}
