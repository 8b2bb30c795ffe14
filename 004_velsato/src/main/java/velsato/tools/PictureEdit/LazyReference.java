/*
 * Holds a value that may start as a name string. resolveReference swaps it for the first
 * NamedItem, then the first ModelLink, in a ComponentTable with that name, and otherwise leaves it
 * unchanged.
 */
package velsato.tools.PictureEdit;

import java.util.List;

public final class LazyReference {
    public Object value;
    
    public LazyReference(final String s, final String s2) {
    }
    
    public final void resolveReference(final ComponentTable componentTable) {
        // Once resolved, the value is no longer a String, so repeated calls do nothing.
        if (!(this.value instanceof String)) return;
        final String text = (String) this.value;
        if (componentTable.hasItems()) {
            for (final NamedItem namedItem : (List<NamedItem>) componentTable.items) {
                if (text.equals(namedItem.name)) {
                    this.value = namedItem;
                    return;
                }
            }
        }
        // Model links are searched only when no item matched, so items win on duplicate names.
        if (componentTable.hasByName()) {
            for (final ModelLink modelLink : (List<ModelLink>) componentTable.listEntries()) {
                if (text.equals(modelLink.name)) {
                    this.value = modelLink;
                    return;
                }
            }
        }
    }
}
