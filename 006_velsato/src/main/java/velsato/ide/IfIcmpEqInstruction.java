package velsato.ide;

/**
 *    Klasse für den Bytecode-Kommando "if_icmpeq"
 */
public final class IfIcmpEqInstruction extends AbstractBindingSlot {
   /**
    * Konstruktor
    * 
    * @param target1 Index des Befehls, der (evtl.) als naechstes
    *        ausgefuehrt werden muss. (Der erste Index ist 0.)
    * @param target2 Index des Befehls, der (evtl.) als naechstes
    *        ausgefuehrt werden muss. (Der erste Index ist 0.)   
    */
   public IfIcmpEqInstruction(int target1, int target2) 
   { super(159,target1,target2); }
}
