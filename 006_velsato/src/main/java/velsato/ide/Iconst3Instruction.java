/*
 * Bytecode with type 6; the no-argument constructor supplies constant-pool index -1 instead.
 */
package velsato.ide;

public final class Iconst3Instruction extends Bytecode {
   
   public Iconst3Instruction() {
      this(-1);
   }

   public Iconst3Instruction(int constantPoolIndex) {
      super(6, constantPoolIndex);
   }
}
