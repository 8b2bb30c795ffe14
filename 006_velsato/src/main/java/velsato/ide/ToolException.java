/*
 * Checked exception with no fields or constructors of its own.
 */
package velsato.ide;

public final class ToolException extends Exception {
    
    private static final long serialVersionUID = 1L;
}
