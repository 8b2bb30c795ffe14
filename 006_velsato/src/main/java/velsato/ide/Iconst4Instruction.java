/*
 * Bytecode with type 7; the no-argument constructor supplies constant-pool index -1 instead.
 */
package velsato.ide;

public final class Iconst4Instruction extends Bytecode {
   
   public Iconst4Instruction() {
      this(-1);
   }

   public Iconst4Instruction(int constantPoolIndex) {
      super(7, constantPoolIndex);
   }
}
