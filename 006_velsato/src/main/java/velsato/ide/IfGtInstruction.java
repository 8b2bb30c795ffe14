package velsato.ide;

public final class IfGtInstruction extends AbstractBindingSlot
{
  public IfGtInstruction(int byteOffset, int branchOffset)
  {
    super(157, byteOffset, branchOffset);
  }
}
