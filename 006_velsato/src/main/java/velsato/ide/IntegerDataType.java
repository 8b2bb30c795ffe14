/*
 * Constant item built with code 130 and an index, -1 by default.
 */
package velsato.ide;

public final class IntegerDataType extends ConstantItem {

    public IntegerDataType() {
        this(-1);
    }

    public IntegerDataType(int index) {
        super(130, index);
    }
}
