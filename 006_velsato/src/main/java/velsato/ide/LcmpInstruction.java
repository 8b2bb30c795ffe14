package velsato.ide;

/**
 * LCMP : type_constant : pushes
 * 
 * @see Bytecode
 */
public final class LcmpInstruction extends Bytecode {

    public LcmpInstruction() {
        // -1 is the default value of let.
        this(-1);
    }

    public LcmpInstruction(int let) {

        // 148 is the JVM opcode of lcmp.
        super(148, let);
    }
}
