/*
 * Checked exception with the four standard Exception constructors; SubModel declares it for
 * failures while building its interface and simulation entities.
 */
package velsato.editor;

public final class ComponentException
    extends Exception {

  private static final long serialVersionUID = 2539145682678942426L;

  public ComponentException() {
    super();
  }

  public ComponentException(String msg) {
    super(msg);
  }

  public ComponentException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public ComponentException(Throwable cause) {
    super(cause);
  }
}
