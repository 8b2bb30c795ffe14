package velsato.ide;

/**
 * Klasse fuer den Bytecode-Befehl "if_lt".
 */
public final class IfLtInstruction extends AbstractBindingSlot {
   /**
    * Konstruktor
    * 
    * @param target1 Index des Befehls, der (evtl.) als naechstes
    *        ausgefuehrt werden muss. (Der erste Index ist 0.)
    * @param target2 Index des Befehls, der (evtl.) als naechstes
    *        ausgefuehrt werden muss. (Der erste Index ist 0.)   
    */
   public IfLtInstruction(int target1, int target2) {
      // 155 is the JVM opcode iflt. Both targets are instruction indices starting at 0.
      super(155,target1,target2);
   }
}
