/*
 * Bytecode with type 8; the no-argument constructor supplies constant-pool index -1 instead.
 */
package velsato.ide;

public final class Iconst5Instruction extends Bytecode {
   
   public Iconst5Instruction() {
      this(-1);
   }

   public Iconst5Instruction(int constantPoolIndex) {
      super(8, constantPoolIndex);
   }
}
