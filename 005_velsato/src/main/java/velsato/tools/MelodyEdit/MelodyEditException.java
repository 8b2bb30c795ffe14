/*
 * Declares a final checked exception that adds only a serial version identifier.
 */
package velsato.tools.MelodyEdit;

public final class MelodyEditException extends Exception {
    private static final long serialVersionUID = 1L;
}
