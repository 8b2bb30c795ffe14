/*
 * Bytecode with type 108; the no-argument constructor supplies constant-pool index -1.
 */
package velsato.ide;

public final class IdivInstruction extends Bytecode {
   
   public IdivInstruction() {
      this(-1);
   }

   public IdivInstruction(int constantPoolIndex) {
      super(108, constantPoolIndex);
   }
}
