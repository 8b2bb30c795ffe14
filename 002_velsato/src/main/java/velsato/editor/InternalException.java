/*
 * Checked exception that carries no message or cause and has only the implicit constructor.
 */
package velsato.editor;

public final class InternalException extends Exception {

  private static final long serialVersionUID = 1L;
  
}
