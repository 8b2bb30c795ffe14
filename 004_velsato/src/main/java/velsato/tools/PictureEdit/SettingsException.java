package velsato.tools.PictureEdit;

/**
 * Carries only an optional message, with no cause.
 */
public final class  SettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception without causes or description.
     */
    public SettingsException() {
        super();
    }

    /**
     * Creates a new exception without causes but with description.
     *
     * @param s
     *            Description of this exception.
     */
    public SettingsException(final String s) {
        super(s);
    }

}
