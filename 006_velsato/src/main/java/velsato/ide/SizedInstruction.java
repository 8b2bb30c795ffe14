package velsato.ide;

/**
 * A bytecode instruction with an additional integer value.
 */
public abstract class SizedInstruction extends Constant {

    /**
     * Passes the opcode and the extra integer value straight to Constant.
     */
    public SizedInstruction(byte opcode, int index) {
        super(opcode, index);
     }
}
