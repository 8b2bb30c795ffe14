/*
 * Attribute with a fixed length of 0, built from its name only.
 */
package velsato.ide;

public final class DeprecatedAttribute extends Attribute {
    public DeprecatedAttribute(Utf8Constant name) {
        super(name, 0);
    }
}
