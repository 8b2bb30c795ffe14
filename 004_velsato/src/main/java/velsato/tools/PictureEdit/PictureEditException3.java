/*
 * A checked exception with no message or cause; only its type carries information.
 */
package velsato.tools.PictureEdit;

public final class PictureEditException3 extends Exception
{
  private static final long serialVersionUID = 1L;
  public PictureEditException3()
  {
    super();
  }
}
