/*
 * Constant item with code 102. The no-argument form uses the value -1.
 */
package velsato.ide;

public final class IntInstruction extends ConstantItem
{
  public IntInstruction()
  {
    // -1 is the value used when none is supplied.
    this(-1);
  }

  public IntInstruction(int value)
  {
    super(102, value);
  }
}
