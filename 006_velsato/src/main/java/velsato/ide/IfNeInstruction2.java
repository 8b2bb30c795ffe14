/*
 * Binding slot that always passes code 157 to its superclass, together with the two offsets.
 */
package velsato.ide;

public final class IfNeInstruction2 extends AbstractBindingSlot
{
  public IfNeInstruction2(int byteOffset, int branchOffset)
  {
    super(157, byteOffset, branchOffset);
  }
}
