package velsato.ide;

/**
 * The operation <code>fcmpl</code> (opcode 149); the default constructor uses id -1.
 */
public final class FcmplInstruction extends Bytecode  {
    
    public FcmplInstruction() {
        this(-1);
    }
    
    public FcmplInstruction(int id) {
        super(149, id);
    }
    
}
