package velsato.ide;

public final class ConstantInstruction extends Attribute {
    public ConstantInstruction(Utf8Constant name) {
        // Declared with an attribute length of 0: the name alone, with no body.
        super(name, 0);
    }
}
