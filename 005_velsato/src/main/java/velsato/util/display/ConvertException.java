/*
 * Checked exception built from either a message or a wrapped underlying cause.
 */
package velsato.util.display;

public class ConvertException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConvertException(String msg) {
    super(msg);
  }

  public ConvertException(Throwable t) {
    super(t);
  }  

}
