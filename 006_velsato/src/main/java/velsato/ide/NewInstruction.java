/*
 * Represents the new instruction, passing opcode 0xBB, operand value and size upward.
 */
package velsato.ide;

/**
 * The operation <code>new</code>.
 */
public final class NewInstruction extends PoolIndexInstruction {
  
  public NewInstruction(int val,int size) {
    super(0xBB,val,size);
  }
  
  
}
