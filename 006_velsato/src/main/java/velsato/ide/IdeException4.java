/*
 * Checked exception carrying nothing beyond what Exception itself provides.
 */
package velsato.ide;

public final class IdeException4 extends Exception
{
  private static final long serialVersionUID = 1L;
}
