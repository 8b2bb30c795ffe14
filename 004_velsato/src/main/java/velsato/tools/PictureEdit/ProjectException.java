package velsato.tools.PictureEdit;

/**
 * Checked exception of the project model.
 */
public final class ProjectException extends Exception {

    /**
     * The version class-level identifier.
     */
    private static final long serialVersionUID = 1;

}
