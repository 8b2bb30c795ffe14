package velsato.ise.framework;

/**
 * Callback for model changes. The argument is the changed view, typed as Object.
 */
public interface IChangeListener {
 
    /**
     * Notifies this change listener that some changes have
     * occured in the model.
     * @param changedView
     */
    void modelChanged(Object changedView);
    
}
