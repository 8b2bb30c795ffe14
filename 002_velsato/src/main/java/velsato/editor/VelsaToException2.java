/*
 * Checked exception type whose two constructors pass an optional message straight to Exception.
 */
package velsato.editor;

public final class VelsaToException2 extends Exception {

    private static final long serialVersionUID = 1L;

    public VelsaToException2() {
	super();
    }

    public VelsaToException2(String message) {
	super(message);
    }
}
