/*
 * Represents the JVM ifge branch, opcode 156, with its byte and branch offsets.
 */
package velsato.ide;

public final class IfGeInstruction extends AbstractBindingSlot
{
  public IfGeInstruction(int byteOffset, int branchOffset)
  {
    super(156, byteOffset, branchOffset);
  }
}
