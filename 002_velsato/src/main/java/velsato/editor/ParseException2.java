/*
 * Checked exception for parse failures, with the four usual constructors for message and cause;
 * SubModel's loading methods declare it.
 */
package velsato.editor;

public final class ParseException2
    extends Exception {

  private static final long serialVersionUID = 2539145682678942426L;

  public ParseException2() {
    super();
  }

  public ParseException2(String msg) {
    super(msg);
  }

  public ParseException2(String msg, Throwable cause) {
    super(msg, cause);
  }

  public ParseException2(Throwable cause) {
    super(cause);
  }
}
