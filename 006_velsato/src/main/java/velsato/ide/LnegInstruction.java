package velsato.ide;

/**
 * The operation <code>lneg</code> with the fixed opcode 117. Only the value varies.
 */
public final class LnegInstruction extends Bytecode {
   /**
    * The no-argument form uses the value -1.
    */
   public LnegInstruction() {
      this(-1);
   }

   public LnegInstruction(int value) {
      super((byte)117, value);
   }
}
