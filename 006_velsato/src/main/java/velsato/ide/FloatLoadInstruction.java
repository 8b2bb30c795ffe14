/*
 * Passes the fixed value 23 with the given cprIndex and pc to WideEntry.
 */
package velsato.ide;

public final class FloatLoadInstruction extends WideEntry {
    public FloatLoadInstruction(int cprIndex, int pc) {
        super(23, cprIndex, pc);
    }
}
