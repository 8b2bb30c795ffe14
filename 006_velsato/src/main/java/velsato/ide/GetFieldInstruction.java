package velsato.ide;

public final class GetFieldInstruction extends PoolIndexInstruction {
    public GetFieldInstruction(int index, int position) {
        // index and position go unchanged to PoolIndexInstruction along with the fixed value 180.
        super(180, index, position);
    }
}
