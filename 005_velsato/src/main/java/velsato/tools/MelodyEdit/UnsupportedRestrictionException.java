/*
 * ValueException thrown when a restriction set is not supported, as LongDatatype.load does for
 * other NumberSet types.
 */
package velsato.tools.MelodyEdit;

public final class UnsupportedRestrictionException extends ValueException {
  private static final long serialVersionUID = -6232924341837035083L;

  public UnsupportedRestrictionException() {
    super();
  }

  public UnsupportedRestrictionException(String message) {
    super(message);
  }

}
