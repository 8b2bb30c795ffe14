package velsato.ide;

/**
 * A constant with a value (integer, float, long, double or string), the kind a ConstantValue
 * attribute refers to.
 */
public abstract class ValueConstant extends Constant {

    /**
     * Passes the tag and the slot count (1, or 2 for long and double) straight to Constant.
     */
    public ValueConstant(byte tag, int slots) {
        super(tag, slots);
     }
}
