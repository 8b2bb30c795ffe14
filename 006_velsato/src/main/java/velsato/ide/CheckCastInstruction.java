/*
 * Represents the checkcast instruction, passing opcode 0xC0, operand value and size upward.
 */
package velsato.ide;

/**
 * The Class <code>CheckCastInstruction</code> .
 * 
 */
public final class CheckCastInstruction extends PoolIndexInstruction {

  
  
  public CheckCastInstruction(int val,int size) {
    super(0xC0,val,size);
  }
}
