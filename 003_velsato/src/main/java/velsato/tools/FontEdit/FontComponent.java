/*
 * Exposes as its root whatever the inherited newEnumerationRestriction returns.
 */
package velsato.tools.FontEdit;

public class FontComponent extends LongValueType implements Environment
{
    @Override
    public final ObjectCollection getRoot() {
        return super.newEnumerationRestriction();
    }
}
