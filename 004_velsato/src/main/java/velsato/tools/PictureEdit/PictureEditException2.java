/*
 * Thin subclass of ConfigException2 whose two constructors pass an optional message to the
 * superclass constructor.
 */
package velsato.tools.PictureEdit;

/**
 * Subclass of {@link ConfigException2}.
 */
public final class PictureEditException2 extends ConfigException2 {

  private static final long serialVersionUID = 1L;

  public PictureEditException2(String message) {
    super(message);
  }

  public PictureEditException2() {
    super();
  }
}
