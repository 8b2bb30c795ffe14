/*
 * Maps Locale keys to String values, replacing a null key with a Locale made of just the default
 * locale's language.
 */
package velsato.tools.FontEdit;

import java.util.HashMap;
import java.util.Locale;

public final class LocalizedStrings extends HashMap
{
    private static final long serialVersionUID = 1L;
    
    public final String putLocalized(Locale key, final String value) {
        if (key == null) {
            key = new Locale(Locale.getDefault().getLanguage());
        }
        return (String) super.put(key, value);
    }
    
    @Override
    public final Object put(final Object key, final Object value) {
        // Every generic put goes through this cast, so a non-Locale key or a non-String value
        // throws ClassCastException.
        return this.putLocalized((Locale)key, (String)value);
    }
}
