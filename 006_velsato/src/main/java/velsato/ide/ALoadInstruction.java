/*
 * WideEntry fixing its first argument at 25; other arguments pass through.
 */
package velsato.ide;

public final class ALoadInstruction extends WideEntry {

    public ALoadInstruction( int maxVal, int stackSize ) {
        super(25, maxVal, stackSize);
    }

}
