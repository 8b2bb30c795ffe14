package velsato.ide;

public final class ConstantLoadInstruction extends Attribute {
    public ConstantLoadInstruction(Utf8Constant constantinfo) {
        // Wraps the Utf8 constant with the second argument fixed at zero.
        super(constantinfo, 0);
    }
}
