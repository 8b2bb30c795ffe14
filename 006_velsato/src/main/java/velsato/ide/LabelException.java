/*
 * Checked exception that declares only a serialization version, so it is created with the default
 * no-argument constructor.
 */
package velsato.ide;

public final class LabelException extends Exception {

    private static final long serialVersionUID = 1L;

}
