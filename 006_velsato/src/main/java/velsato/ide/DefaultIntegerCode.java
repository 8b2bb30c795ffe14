package velsato.ide;

/**
 * Constant item with the fixed tag byte 117. Only the value varies.
 */
public final class DefaultIntegerCode extends ConstantItem {
   /**
    * The no-argument form uses the value -1.
    */
   public DefaultIntegerCode() {
      this(-1);
   }

   public DefaultIntegerCode(int value) {
      super((byte)117, value);
   }
}
