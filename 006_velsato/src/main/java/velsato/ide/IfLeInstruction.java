package velsato.ide;

/**
 * Klasse fuer den Bytecode-Befehl "if_le"
 */
public final class IfLeInstruction extends AbstractBindingSlot {
   /**
    * Konstruktor
    * 
    * @param target1 Index des Befehls, der (evtl.) als naechstes
    *        ausgefuehrt werden muss. (Der erste Index ist 0.)
    * @param target2 Index des Befehls, der (evtl.) als naechstes
    *        ausgefuehrt werden muss. (Der erste Index ist 0.)   
    */
   public IfLeInstruction(int target1, int target2) 
   { super(158,target1,target2); }
      
}
