/*
 * Holds a value that resolve replaces with the first Tag or BindingRef in a Selection carrying the
 * same name, but only while that value is a String.
 */
package velsato.tools.MelodyEdit;

import java.util.List;

/**
 * Reference
 * A reference to a Tag or BindingRef, resolved by name.
 */
public final class Reference {

    public Object value;

    public Reference( String value, String dflt ) {
    }

    public final void resolve(Selection table) {
        if (value instanceof String) {
            String name = (String) value;
            if (table.hasTags()) {
                for (Tag tag : (List<Tag>) table.tags) {
                    if (name.equals(tag.name)) {
                        value = tag;
                        return;
                    }
                }
            }
            // Bindings are searched only after no tag matched, so a tag shadows a binding of the
            // same name; if neither matches, value stays the String.
            if (table.hasBindings()) {
                for (BindingRef bind : (List<BindingRef>) table.getBindings()) {
                    if (name.equals(bind.name)) {
                        value = bind;
                        return;
                    }
                }
            }
        }
    }
}
