/*
 * Binding slot that always passes code 156 to its superclass, together with the two offsets.
 */
package velsato.ide;

public final class IfEqInstruction extends AbstractBindingSlot
{
  public IfEqInstruction(int byteOffset, int branchOffset)
  {
    super(156, byteOffset, branchOffset);
  }
}
