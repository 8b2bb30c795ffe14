/*
 * Constant item with code 34; the no-argument form passes index -1.
 */
package velsato.ide;

public final class Command34 extends ConstantItem {
    public Command34() {
        this(-1);
    }
    public Command34(final int n) {
        super(34, n);
    }
}
