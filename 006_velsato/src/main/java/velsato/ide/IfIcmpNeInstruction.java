package velsato.ide;

public final class IfIcmpNeInstruction extends AbstractBindingSlot {

    public IfIcmpNeInstruction(int value, int size) {
        // Always passes 160 to AbstractBindingSlot; value and size come from the caller.
        super(160, value, size);
    }

}
