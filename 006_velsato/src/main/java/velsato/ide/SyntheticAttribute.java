/*
 * Attribute built from a Utf8 name constant, always passing 0 to the base class.
 */
package velsato.ide;

public final class SyntheticAttribute extends Attribute {
    public SyntheticAttribute(Utf8Constant constantinfo) {
        super(constantinfo, 0);
    }
}
