package velsato.ide;

public final class InvokeStaticInstruction extends Operation {
    public InvokeStaticInstruction(int cprIndex, int pc) {
        // 184 is the JVM invokestatic opcode; index and pc pass through.
        super(184, cprIndex, pc);
    }
}
