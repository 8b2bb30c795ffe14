/*
 * HashMap from Locale to String in which every put goes through putLocalized. A null locale is
 * stored under the default locale's language alone, and keys or values of other types throw
 * ClassCastException.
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
    public final Object put(final Object o, final Object o2) {
        return this.putLocalized((Locale)o, (String)o2);
    }
}
