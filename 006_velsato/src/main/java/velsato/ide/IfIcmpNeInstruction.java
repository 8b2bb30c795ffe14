package velsato.ide;

public final class IfIcmpNeInstruction extends AbstractBindingSlot {

    public IfIcmpNeInstruction(int offset, int target) {
        // Always passes 160 to AbstractBindingSlot; offset and target come from the caller.
        super(160, offset, target);
    }

}
