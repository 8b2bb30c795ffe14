package velsato.ide;

/**
 * Klasse fuer den Bytecode-Befehl "if_icmple"
 */
public final class IfIcmpLeInstruction extends AbstractBindingSlot {
   /**
    * Konstruktor
    * 
    * @param target1 Index des Befehls, der (evtl.) als naechstes
    *        ausgefuehrt werden muss. (Der erste Index ist 0.)
    * @param target2 Index des Befehls, der (evtl.) als naechstes
    *        ausgefuehrt werden muss. (Der erste Index ist 0.)   
    */
   public IfIcmpLeInstruction(int target1, int target2) 
   { super(164,target1,target2); }
      
}
