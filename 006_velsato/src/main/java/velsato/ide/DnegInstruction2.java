/*
 * Constant item with type code 118; the no-argument constructor passes -1 as the index.
 */
package velsato.ide;

public final class DnegInstruction2 extends ConstantItem {
   
   public DnegInstruction2() {
      this(-1);
   }

   public DnegInstruction2(int constantPoolIndex) {
      super(118, constantPoolIndex);
   }
}
