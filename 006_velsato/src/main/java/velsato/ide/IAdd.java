/*
 * Constant item with tag 96; the no-argument constructor passes index -1.
 */
package velsato.ide;

public final class IAdd extends ConstantItem {

    public IAdd() {
        this(-1);
    }

    public IAdd(int index) {
        super(96, index);
    }
}
