/*
 * Detailed exception offering a no-argument constructor and one that passes a cause to
 * AbstractDetailedException.
 */
package velsato.tools.FontEdit;

import velsato.util.exception.AbstractDetailedException;

public final class FontEditDetailedException extends AbstractDetailedException {
  private static final long serialVersionUID = 1L;

  public FontEditDetailedException() {
  }

  public FontEditDetailedException(Throwable cause) {
    super(cause);
  }
}
