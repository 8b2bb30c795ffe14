package velsato.ide;

/**
 * A bytecode instruction with an additional integer value.
 */
public abstract class SizedInstruction extends Instruction {

    /**
     * Passes the opcode and the extra integer value straight to Instruction.
     */
    public SizedInstruction(byte opcode, int index) {
        super(opcode, index);
     }
}
