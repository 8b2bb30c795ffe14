package velsato.tools.PictureEdit;

/**
 * Simple interface for an object that is capable to hold a value.
 *
 */
public interface ValueHolder {

    /**
     * The held value is a SpecEntry model, replaced and read through this pair.
     */
    void setModel(SpecEntry model);

    SpecEntry getModel();
}
