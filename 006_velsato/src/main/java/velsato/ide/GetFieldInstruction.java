package velsato.ide;

public final class GetFieldInstruction extends ReferenceEntry2 {
    public GetFieldInstruction(int index, int position) {
        // index and position go unchanged to ReferenceEntry2 along with the fixed value 180.
        super(180, index, position);
    }
}
