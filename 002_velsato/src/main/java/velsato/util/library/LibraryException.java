package velsato.util.library;

import velsato.util.exception.AbstractDetailedException;

/** Exception welche während des Ladevorganges bzw. sonstigen Aktionen mit einer Library geworfen werden kann.
 */
public class LibraryException extends AbstractDetailedException {

  private static final long serialVersionUID = -5708757119750807292L;

  /**
   * Every constructor passes its arguments unchanged to AbstractDetailedException. The two-string
   * form carries a detail text separate from the message.
   */
  public LibraryException() {
    super();
  }

  public LibraryException(String detailMessage, String detail) {
    super(detailMessage, detail);
  }

  public LibraryException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public LibraryException(String detailMessage) {
    super(detailMessage);
  }

  public LibraryException(Throwable throwable) {
    super(throwable);
  }

}
