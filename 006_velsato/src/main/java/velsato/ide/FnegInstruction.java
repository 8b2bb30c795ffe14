/*
 * Bytecode with type 118; the no-argument constructor supplies constant-pool index -1.
 */
package velsato.ide;

public final class FnegInstruction extends Bytecode {
   
   public FnegInstruction() {
      this(-1);
   }

   public FnegInstruction(int constantPoolIndex) {
      super(118, constantPoolIndex);
   }
}
