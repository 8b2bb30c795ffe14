/*
 * A final exception type whose two constructors pass nothing or a message to
 * AbstractDetailedException.
 */
package velsato.editor;

import velsato.util.exception.AbstractDetailedException;

/***
 * 
 * Übergreifende Ausnahme
 * 
 * 
 */
public final class VelsaToException extends AbstractDetailedException{

	private static final long serialVersionUID = 1L;

	public VelsaToException ( ) {
		super();
  }
  
  public VelsaToException(String message) {
    super(message);
  }
}
