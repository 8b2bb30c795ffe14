package velsato.tools.FontEdit;

/**
 * Checked exception of the font editor.
 */
public final class FontEditException5 extends Exception {

    /**
     * Fixed serial version for the Serializable contract inherited from Exception.
     */
    private static final long serialVersionUID = 1L;
}
